/*
 * Account tests: sign-up and sign-in go through the socket server, while a direct JDBC connection
 * to the same local PostgreSQL database checks what was stored.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class UserTest {
	@Test
	void signUpThenSignIn() throws Exception {
		try(Lines c = new Lines()) {
			assertEquals("注册成功", c.ask("sign_up", "zhang", "123456"));
			assertEquals("登陆成功", c.ask("sign_in", "zhang", "123456"));
			assertEquals("注册成功", c.ask("sign_up", "zhou", "123456"));
		}
		//另开一个连接，就像服务器重启后：两人都已存下，同一密码的散列各不相同
		try(Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/user_01", "passenger", "<db-password>")) {
			// The query fixes no row order, which does not matter because the two values are only
			// compared for inequality.
			ResultSet result = con.createStatement().executeQuery("select password from users where username in ('zhang', 'zhou')");
			result.next();
			String first = result.getString(1);
			result.next();
			assertNotEquals(first, result.getString(1));
		}
	}

	@Test
	void takenNameAndWrongPasswordAreRefused() throws Exception {
		try(Lines c = new Lines()) {
			assertEquals("注册成功", c.ask("sign_up", "li", "abc"));
			// A second sign-up under an existing name fails even with a new password, and that
			// password then does not sign in.
			assertEquals("注册失败", c.ask("sign_up", "li", "xyz"));
			assertEquals("登陆失败", c.ask("sign_in", "li", "xyz"));
		}
	}
}
