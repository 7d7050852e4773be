/*
 * Drives the real Client window: Lines starts the server, the JavaFX toolkit is booted, and every
 * touch of the stage or scene goes through onFx so it runs on the FX thread while the test thread
 * waits for the answer.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

//真正的Client窗口，需要显示器（xvfb-run）
class ClientTest {
	//在JavaFX线程上执行并等它完成
	static <T> T onFx(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<T>(job);
		Platform.runLater(task);
		// Blocks the test thread until the job has run; if the FX thread is stuck, get throws
		// TimeoutException after 20 seconds instead of hanging.
		return task.get(20, TimeUnit.SECONDS);
	}

	//在两个输入框里填站名，按查询，返回结果框的内容
	static String query(Scene scene, String from, String to) throws Exception {
		return onFx(() -> {
			((TextField) scene.lookup("#start")).setText(from);
			((TextField) scene.lookup("#end")).setText(to);
			((Button) scene.lookup(".button")).fire();
			return ((TextField) scene.lookup("#result")).getText();
		});
	}

	@Test
	void windowQueriesTrainsBetweenStations() throws Exception {
		// Constructing Lines starts the server and waits until its port accepts, so the client
		// built below finds it running.
		new Lines().close(); //服务器已就绪
		Platform.startup(() -> {});
		Scene scene = onFx(() -> {
			Stage stage = new Stage();
			new Client().start(stage);
			return stage.getScene();
		});
		// The result field holds the header followed directly by each train row, with nothing
		// between them.
		assertEquals(TrainTest.HEAD + "G1 08:00:00 12:40:00G3 14:00:00 18:50:00", query(scene, "北京", "上海"));
		assertEquals(TrainTest.HEAD + "G1 08:37:00 09:50:00", query(scene, "天津", "济南"));
	}
}
