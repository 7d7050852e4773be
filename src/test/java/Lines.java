/*
 * Line client for the server's text protocol: loading the class starts Server.main once on a
 * daemon thread against a local database, and each instance opens its own socket, checks the
 * greeting, then reads replies singly with ask or up to an over line with list.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

//测试用的行客户端；第一次使用时在本进程里启动真正的Server，连本机的数据库
class Lines implements AutoCloseable {
	static {
		System.setProperty("db.host", "localhost");
		Thread server = new Thread(() -> Server.main(new String[0]));
		// A daemon thread lets the JVM exit after the tests even though the server never returns.
		server.setDaemon(true);
		server.start();
	}

	Socket socket;
	PrintWriter out;
	BufferedReader in;

	Lines() throws Exception {
		// Retries every 100 ms while the server is still starting, and rethrows the
		// ConnectException after 301 failed attempts, roughly 30 seconds.
		for(int i = 0; socket == null; i++) {
			try {
				socket = new Socket("localhost", 8800);
			} catch(ConnectException e) {
				if(i == 300) throw e;
				Thread.sleep(100);
			}
		}
		socket.setSoTimeout(10000); //收不到回答时失败而不是一直等
		out = new PrintWriter(socket.getOutputStream(), true);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		assertEquals("连接成功", in.readLine());
	}

	//发出几行，返回一行回答
	String ask(String... lines) throws Exception {
		for(String line : lines) {
			out.println(line);
		}
		return in.readLine();
	}

	//发出几行，返回over之前的所有回答
	List<String> list(String... lines) throws Exception {
		List<String> answer = new ArrayList<String>();
		for(String get = ask(lines); !get.equals("over"); get = in.readLine()) {
			answer.add(get);
		}
		return answer;
	}

	public void close() throws Exception {
		socket.close();
	}
}
