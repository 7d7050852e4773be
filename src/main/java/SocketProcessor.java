/*
 * Serves one client connection on its own thread with a line-based protocol: each command word is
 * followed by its argument lines, which the matching method reads from the same stream before
 * writing its reply. Replies that list rows end with a line reading over, which tells the client
 * to stop reading. sign_in and sign_up use the shared user database connection, all other commands
 * the shared train database connection. Client and server must send and read lines in exactly the
 * same order.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.HashMap;

class SocketProcessor extends Thread {
    Socket ClientSocket;
    SocketProcessor(Socket ClientSocket){
        this.ClientSocket = ClientSocket;
    }
    
    PrintWriter out;
    BufferedReader in;
    public void run() {
    	out = null;
    	in = null;
    	
    	try {
    		//对客户端流操作
    		out= new PrintWriter(ClientSocket.getOutputStream(),true);
        	in=new BufferedReader(new InputStreamReader(ClientSocket.getInputStream()));
            // The client reads and prints this greeting right after connecting, before sending any
            // command.
            out.println("连接成功");
            
            // Read from input stream, and print it out
            String input;
            // readLine returns null once the client closes its end, which ends the loop.
            while ((input = in.readLine()) != null) {
		           	System.out.println("Received " + input);
		           	try {
		           		if(input.equals("sign_in")) {
		           			sign_in();
		           		}
		        		
		        		else if(input.equals("sign_up")) {
		        			sign_up();
		        		}
		        		else if(input.equals("cancel")) {
		        			cancel();
		        			
		        		}
		        		else if(input.equals("reserve")) {
		        			reserve();
		        		}
		        		else if(input.equals("check_city")) {
		        			check_city();
		        		}
		        		else if(input.equals("view")) {
		        			view();
		        		}
		        		else if(input.equals("check_train")) {
		        			// Java evaluates arguments left to right, so the first line read is
		        			// the departure and the second the destination.
		        			check_train(in.readLine(), in.readLine());
		        		}
		        	}catch (Exception e1) {
		        		e1.printStackTrace();
		        		out.println("over"); //查询车次出错时也结束列表
		        	}
      	
            }
            
            ClientSocket.close();   
    	} catch(Exception e) {
    		e.printStackTrace();
    	}finally {
    		//关闭所有资源
    		if(out != null)
    			out.close();
    		if(in != null) {
    			try {
    				in.close();
    			} catch (Exception e1) {
    				e1.printStackTrace();
    			}
			}
    		if(ClientSocket != null) {
    			try {
    				ClientSocket.close();
    			} catch (Exception e1) {
    				e1.printStackTrace();
    			}
			}
    	}
    	
       
    }
    
    //注册；参数以未指定类型传入，由数据库像字面量一样推断类型
    public void sign_up() {
    	// Expects two lines, username then password; the password is hashed on the database side
    	// by crypt with a fresh bf salt, so sign_up only receives the hash. Any result other than
    	// sign up successfully, a missing row, or an exception sends 注册失败.
    	try {
    		String username = in.readLine();
    		System.out.println("username: " + username);
    		String password = in.readLine();
    		String SQL = "select * from sign_up("
    				+ "cast(? as varchar), "
    				+ "cast(crypt(?, gen_salt('bf')) as varchar));";
    		
    		PreparedStatement statement = Server.getUserCon().prepareStatement(SQL);
    		statement.setObject(1, username, Types.OTHER);
    		statement.setObject(2, password, Types.OTHER);
    		ResultSet result = statement.executeQuery();
    		result.next();
    		System.out.println(result.getString("sign_up"));
    		if(result.getString(1).equals("sign up successfully")) {
    			out.println("注册成功");
    		} else {
    			out.println("注册失败");
    		}
    		
    	} catch(Exception e) {
    		e.printStackTrace();
    		out.println("注册失败");
    	}
    }
    
    //登录
    public void sign_in() {
    	// Expects username then password; the reply is 登陆成功 only when sign_in returns exactly sign
    	// in.
    	try {
    		String username = in.readLine();
    		System.out.println("username: " + username);
    		String password = in.readLine();
    		
    		String SQL = "select sign_in(cast(? as varchar), "
				+ "cast(? as varchar));"; //密码原样交给sign_in，由它用存放的盐核对
    		
    		PreparedStatement statement = Server.getUserCon().prepareStatement(SQL);
    		statement.setObject(1, username, Types.OTHER);
    		statement.setObject(2, password, Types.OTHER);
    		ResultSet result = statement.executeQuery();
    		result.next();
    		System.out.println(result.getString("sign_in"));
    		if(result.getString(1).equals("sign in")) {
    			out.println("登陆成功");
    		} else {
    			out.println("登陆失败");
    		}
    		
    	} catch(Exception e) {
    		e.printStackTrace();
    		out.println("登陆失败");
    	}
    }
    
    //退票
    public void cancel() {
    	try {
    		// Reads one line, the username, and sends back the cancel function's text as a single
    		// line with no over terminator.
    		String username = in.readLine();	
    		String SQL = "select cancel(?);";
    		PreparedStatement statement = Server.getCon().prepareStatement(SQL);
    		statement.setObject(1, username, Types.OTHER);
    		ResultSet result = statement.executeQuery();
    		result.next();
    		System.out.println(result.getString("cancel"));
    		out.println(result.getString("cancel"));
    		
    	} catch(Exception e) {
    		e.printStackTrace();
    		out.println("cancel failed");
    	}
    }
    
    /**
     * Reads one partial city name and sends every matching station_name, one per line, then over;
     * on error only over is sent so the client still stops reading.
     */
    public void check_city() {
    	try {
    		String city = in.readLine();
    		System.out.println(city);
    		String SQL = "select * from find_station_like(cast (?"
    				+ " as text));";
    		PreparedStatement statement = Server.getCon().prepareStatement(SQL);
    		statement.setObject(1, city, Types.OTHER);
    		ResultSet result = statement.executeQuery();

    		while(result.next()) {
    			out.println(result.getString("station_name"));
    		}
    		out.println("over");
    	} catch(Exception e) {
    		e.printStackTrace();
    		out.println("over");
    	}
    }
    
    //寻找满足要求的所有车次，输出表头、车次和over；返回查询语句供订票再用
    public PreparedStatement check_train(String departure, String destination) throws Exception {
    		// Each row is sent as train_num, depart_time and arrive_time joined by single spaces,
    		// e.g. G1 08:00 10:30. The statement stays open because reserve runs it again to read
    		// the position columns.
    		String SQL = "select * from find_all_train("
        				+ "find_station(?), "
    					+ "find_station(?));";
        			    			
    		PreparedStatement statement = Server.getCon().prepareStatement(SQL);
    		statement.setObject(1, departure, Types.OTHER);
    		statement.setObject(2, destination, Types.OTHER);
    		ResultSet result = statement.executeQuery();
    	  	out.println("车次  出发时刻 抵达时刻");
    		while(result.next()) {
    			out.println(result.getString("train_num") 
    					+ " " + result.getString("depart_time") 
    					+ " " + result.getString("arrive_time"));
    		}
    		out.println("over");
    		return statement;
    }
    
    public void reserve() {
    	try {
    		// Three steps: after departure and destination it sends the train list; then it reads
    		// a train number and a date and sends the free seats; then it reads a seat and a
    		// username and sends the booking result.
    		String departure = in.readLine();
    		String destination = in.readLine();
    		PreparedStatement statement = check_train(departure, destination);
    		HashMap<String, String> map_start_pos = new HashMap<String, String>();
    	  	HashMap<String, String> map_end_pos = new HashMap<String, String>();
    		// Re-executing the same query gives a fresh result set whose start_position and
    		// end_position are stored per train_num; if two rows share a train_num the later one
    		// wins.
    		ResultSet result = statement.executeQuery();
    			
    		while(result.next()) {
    			map_start_pos.put(result.getString("train_num"), 
    					result.getString("start_position"));
    			map_end_pos.put(result.getString("train_num"), 
    					result.getString("end_position"));
    			
    		}
    			
    			
    		//寻找在满足要求的车次内寻找空余的位置
    		String trainID = in.readLine();
    		String date = in.readLine();
        	// A train number not in the list makes both lookups null, which the concatenation
        	// below turns into cast(null as int).
        	String start_pos = map_start_pos.get(trainID);
        	String end_pos = map_end_pos.get(trainID);
        	String SQL = "select * from empty_seat(?"
        			+ ", cast(" + start_pos + " as int), "
        			+ "cast(" + end_pos + " as int), "
        			+ "cast(? as date));";
        	statement = Server.getCon().prepareStatement(SQL);
        	statement.setObject(1, trainID, Types.OTHER);
        	statement.setObject(2, date, Types.OTHER);
        	result = statement.executeQuery();
    		
    		while(result.next()) {
    			out.println(result.getString("seat_id"));
    		}
    		out.println("over");
    		
    		//订票
    		String seat = in.readLine();
    		System.out.println("seat: " + seat);
    		String username = in.readLine();
    		System.out.println("received username");
    		SQL = "select * from reserve_ticket("
    				+ "find_station(?), "
    				+ "find_station(?), ?"
    				+ ", ?"
    				+ ", ?"
    				+ ", cast(? as date)"
    				+ ", cast(" + start_pos + " as int)"
    				+ ", cast(" + end_pos + " as int)"
    				+");";
    		
    		statement = Server.getCon().prepareStatement(SQL);
    		// Parameter order follows the placeholders: departure, destination, seat, username,
    		// train number, date; the positions are part of the SQL text.
    		statement.setObject(1, departure, Types.OTHER);
    		statement.setObject(2, destination, Types.OTHER);
    		statement.setObject(3, seat, Types.OTHER);
    		statement.setObject(4, username, Types.OTHER);
    		statement.setObject(5, trainID, Types.OTHER);
    		statement.setObject(6, date, Types.OTHER);
    		result = statement.executeQuery();
    		
    		// reserve_ticket returns one row; its text is sent as the final reply line with no
    		// over after it.
    		result.next();
    		System.out.println(result.getString("reserve_ticket"));
    		out.println(result.getString("reserve_ticket"));
    	} catch(Exception e) {
    		e.printStackTrace();
    		out.println("over"); //出错时回答over，客户端不再等待
    	}
    }
    
    public void view() {
    	try {
    		// Reads one username and sends a header, then one line per order with time, status,
    		// total price, start and end station, train number and seat separated by spaces, then
    		// over.
    		String user = in.readLine();
    		String SQL = "select * from view_order(?);";
    		
    		PreparedStatement statement = Server.getCon().prepareStatement(SQL);
    		statement.setObject(1, user, Types.OTHER);
    		ResultSet result = statement.executeQuery();
    		out.println("时间  状态  总价格  始发站  终点站  车次  座位号");
    		while(result.next()) {
    			out.println(result.getString("order_time") + " " + 
        				result.getString("status") + " " + 
        				result.getString("total_price") + " " + 
        				result.getString("start_station") + " " +
    					result.getString("end_station") + " " + 
        				result.getString("train_num") + " " +
    					result.getString("seat_id"));
    		}
    		out.println("over");    		
    		
    	}catch(Exception e) {
    		e.printStackTrace();
    		out.println("over");
    	}
    }
}
