/*
 * Shows a JavaFX window built from Layout.fxml, then opens one socket to the server at host:port
 * and prints the greeting line the server sends on connect. When the check action fires,
 * handleCheck sends the check_train command and the two entered stations as three lines. It then
 * appends every reply line to the result field until the server sends over. The streams are
 * static, so the handler uses the connection opened in start, and main closes them once the window
 * has exited.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import javafx.application.Application;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class Client extends Application {
	private Stage primaryStage;
	private AnchorPane Layout; //root layout
	
	@FXML private TextField start; //输入框
	@FXML private TextField end; //输入框
	@FXML private TextField result; //输出框
	static PrintWriter out;
	static BufferedReader in;
	
	@FXML
	public void handleCheck() {
		try {
			String departure = this.start.getText();
			String destination = this.end.getText();
			out.println("check_train");
			out.println(departure);
			out.println(destination);
			this.result.clear();
			String get; 
            // Reply lines are appended with no separator, so the header and each train row run
            // together in one field.
            while(!(get = in.readLine()).equals("over")) {
            	this.result.appendText(get);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@FXML
	private void initialize() {
		
	}
	
	public void start(Stage primaryStage) {
		this.primaryStage = primaryStage;
        this.primaryStage.setTitle("查询系统");
        
        initLayout();
		Scene scene = new Scene(Layout);
		primaryStage.setScene(scene);
		primaryStage.show();
		try {
			Socket socket = new Socket(host, port);
			out = new PrintWriter(socket.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            System.out.println(in.readLine()); //输出从服务器端读取到的字符串
        } catch(Exception e) {
        	e.printStackTrace();
        }
        
	}
	
	public void initLayout() {
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(Client.class.getResource("Layout.fxml"));
		try {
			Layout = loader.load();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	
	static int port = 8800;
	static String host = "localhost";
	public static void main(String args[]) {
		
		try {
			// launch blocks until the window is closed, so the streams are closed only after that.
			Client.launch(args);   //启动JavaFx
			
			
			out.close(); //关闭
			in.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
