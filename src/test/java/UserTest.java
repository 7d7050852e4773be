import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UserTest {
	@Test
	void signUpThenSignIn() throws Exception {
		try(Lines c = new Lines()) {
			assertEquals("注册成功", c.ask("sign_up", "zhang", "123456"));
			assertEquals("登陆成功", c.ask("sign_in", "zhang", "123456"));
		}
	}

	@Test
	void takenNameAndWrongPasswordAreRefused() throws Exception {
		try(Lines c = new Lines()) {
			assertEquals("注册成功", c.ask("sign_up", "li", "abc"));
			assertEquals("注册失败", c.ask("sign_up", "li", "xyz"));
			assertEquals("登陆失败", c.ask("sign_in", "li", "xyz"));
		}
	}
}
