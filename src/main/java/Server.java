/*
 * Opens two PostgreSQL connections, one to the train database and one to the user database, each
 * committing every statement on its own. It then listens on port 8800 and hands each accepted
 * socket to its own SocketProcessor thread. The connections are static and shared by every client
 * thread through getCon and getUserCon, so openDB must finish before the first accept. The accept
 * loop only ends by an exception, after which the sockets and the train connection are closed.
 */
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;

public class Server{
	
	private static Connection con;  //火车数据库连接
	private static Connection user_con;  //用户数据库连接
	private static String host = System.getProperty("db.host", "203.0.113.10"); //数据库主机，用-Ddb.host修改
	private static String train_DBurl = "jdbc:postgresql://" + host + ":5432/train"; //火车数据库url
	private static String user = "passenger"; //登陆数据库的账户名
	private static String password = "<db-password>"; //登录数据库的密码
	private static String user_DBurl = "jdbc:postgresql://" + host + ":5432/user_01"; //用户数据库url
	
	public static Connection getCon() {
		return con;
	}
	
	public static Connection getUserCon() {
		return user_con;
	}
	
	//打开两个数据库
	private static void openDB() {
		
		String driver = "org.postgresql.Driver"; //驱动字符串，其他数据库改这里
		try {
			// Loads the PostgreSQL JDBC driver class by name before any connection is requested.
			Class.forName(driver);
			user_con = DriverManager.getConnection(user_DBurl, user, password);
	
			user_con.setAutoCommit(true); //每条语句自动提交
			
			con = DriverManager.getConnection(train_DBurl, user, password);
			con.setAutoCommit(true); //每条语句自动提交
			System.out.println("数据库连接成功");
			
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1); //数据库连不上时不启动服务器
		}
	}
	
	//关闭数据库连接
	private static void closeDB() {
		if(con != null) {
			try {
				con.close();
				// Clearing the field makes a second call do nothing.
				con = null;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public static void main(String args[]) {
		openDB();
		int port = 8800;
        ServerSocket serverSocket = null;
        Socket ClientSocket = null;
        try {
        	serverSocket = new ServerSocket(port);
        	System.out.println("就绪");
        	while(true){
        		ClientSocket= serverSocket.accept();         //接受客户端的连接信息
        		new SocketProcessor(ClientSocket).start();
        		// Prints the number of live threads, which grows by one for each connected client
        		// until its thread ends.
        		System.out.println(Thread.activeCount());
        	}
        } catch (Exception e) {
        		e.printStackTrace();
        	} finally{  //不使用的时候关闭
        		try {
        			if (ClientSocket!= null) {
        				ClientSocket.close();
        			}
        			if (serverSocket != null) {
                   	serverSocket.close();
        			}
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
        closeDB();
	}
}
