/*
 * Drives the Login, Register and Forgot screens by filling their fields and clicking their
 * buttons, then checks the toasts shown and whether the main screen was started. It relies on the
 * stub server holding 13800000000 as an existing account with password 123456 and on
 * server.codeFor returning the last code sent to a number.
 */
package com.ar.beltavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Phone account: Login, Register, Forgot against the stub account server. */
public class AccountTest extends AppTest {

	private static void fill(Activity screen, String phone, String password, String code) {
		((EditText) screen.findViewById(R.id.edit_phone)).setText(phone);
		((EditText) screen.findViewById(R.id.edit_password)).setText(password);
		// Passing null leaves the code field alone, as on Login.
		if (code != null)
			((EditText) screen.findViewById(R.id.edit_code)).setText(code);
	}

	private static void assertStartedMain(Activity screen) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertNotNull(next);
		// The screen must both start MainActivity and finish itself.
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	private static Login login(String phone, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		fill(login, phone, password, null);
		login.findViewById(R.id.button).performClick();
		return login;
	}

	@Test
	public void loginResultCodes() throws Exception {
		// A wrong password shows a toast and starts no screen.
		Login login = login("13800000000", "wrong");
		assertTrue(toast("登录失败,密码或账户有误"));
		assertTrue(shadowOf(login).getNextStartedActivity() == null);

		login("13800000000", "");
		assertTrue(toast("手机号或密码不能为空"));

		login("", "");
		// Checked once, without waiting on the looper, so this toast must already be showing when
		// the click returns.
		assertTrue(ShadowToast.showedToast("账号密码为空"));

		login = login("13800000000", "123456");
		assertTrue(toast("登录成功"));
		// A successful login stores the reply, whose result is "0".
		assertEquals("0", app.loginBean.getResult());
		assertStartedMain(login);
	}

	@Test
	public void registerWithTheSmsCodeThenLogIn() throws Exception {
		String phone = "13655500011";
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		fill(register, "13800000000", "pw1234", "123456");
		register.findViewById(R.id.button).performClick();
		// A number that is already registered is refused before any code is checked.
		assertTrue(toast("该手机号已经被注册了"));

		// The code field is emptied before asking for a code.
		fill(register, phone, "pw1234", "");
		register.findViewById(R.id.button_code).performClick();
		assertTrue(toast("验证码发送成功"));
		String code = server.codeFor(phone);
		assertNotNull(code);

		// Appending "9" makes a code that cannot match.
		fill(register, phone, "pw1234", code + "9");
		register.findViewById(R.id.button).performClick();
		assertTrue(toast("验证码错误"));

		fill(register, phone, "pw1234", code);
		register.findViewById(R.id.button).performClick();
		assertTrue(toast("登录成功"));
		assertStartedMain(register);
	}

	@Test
	public void forgotSendsCodeAndResetsThePassword() throws Exception {
		String phone = "13900000001";
		Forgot forgot = Robolectric.buildActivity(Forgot.class).setup().get();
		// "123" is too short to be taken as a phone number, so no code is sent.
		fill(forgot, "123", "", "");
		forgot.findViewById(R.id.button_code).performClick();
		assertTrue(toast("请输入正确的手机号"));

		fill(forgot, phone, "", "");
		forgot.findViewById(R.id.button_code).performClick();
		assertTrue(toast("验证码发送成功"));

		fill(forgot, phone, "new789", server.codeFor(phone));
		forgot.findViewById(R.id.button).performClick();
		assertTrue(toast("找回密码成功"));
		assertTrue(forgot.isFinishing());

		// Logging in with the new password shows that the reset reached the server.
		Login login = login(phone, "new789");
		assertTrue(toast("登录成功"));
		assertStartedMain(login);
	}
}
