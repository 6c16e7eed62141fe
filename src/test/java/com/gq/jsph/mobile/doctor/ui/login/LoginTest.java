/*
 * Tests the login and change-password screens against TestServer. login() builds a fresh
 * LoginActivity, fills in the name and password, and taps login. next() waits for the started
 * activity and consumes it, and toasted() waits for a toast text. Field checks toast at once
 * without sending a request, while server answers arrive later and have to be awaited.
 */
package com.gq.jsph.mobile.doctor.ui.login;

import static com.gq.jsph.mobile.doctor.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.TestServer;
import com.gq.jsph.mobile.doctor.ui.main.HomeUI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public final TestServer server = new TestServer();

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static LoginActivity login(String name, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_username, name);
		type(a, R.id.et_password, password);
		a.findViewById(R.id.btn_login).performClick();
		return a;
	}

	private static Intent next(Activity a) throws Exception {
		// peek waits without consuming the activity; getNextStartedActivity then removes it from
		// the queue.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void toasted(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void rightPasswordSavesAccountAndOpensHome() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.auto_login).performClick(); // ticks "remember" as well
		type(a, R.id.et_username, "doc001");
		type(a, R.id.et_password, "123456");
		a.findViewById(R.id.btn_login).performClick();
		assertEquals(HomeUI.class.getName(), next(a).getComponent().getClassName());
		SharedPreferences p = a.getSharedPreferences("data", Context.MODE_PRIVATE);
		// Ticking auto_login also set remeber_psw, so both read true, and real_name comes from the
		// server's answer.
		assertEquals("doc001 123456 张伟 true true", p.getString("user_name", "") + " " + p.getString("password", "")
				+ " " + p.getString("real_name", "") + " " + p.getBoolean("remeber_psw", false) + " "
				+ p.getBoolean("auto_login", false));
	}

	@Test
	public void loginErrorsToast() throws Exception {
		// A name of a single space counts as empty, so the check trims the name first.
		login(" ", "123456");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		login("doc001", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog()); // no request sent, so no progress shown
		login("doc001", "654321");
		toasted("用户名或密码错误");
		// With the server stopped, the request fails and the network-failure toast shows.
		server.stop();
		login("doc001", "123456");
		toasted("网络连接失败，请检查网络");
	}

	@Test
	public void changePasswordChecksThenChangesItOnServer() throws Exception {
		// This account's first login toasts a demand to change the initial password and opens the
		// change screen, which is built from that intent.
		Intent intent = next(login("doc003", "abc12345"));
		assertEquals("请先修改初始密码", ShadowToast.getTextOfLatestToast());
		UserChangePwdActivity c = Robolectric.buildActivity(UserChangePwdActivity.class, intent).setup().get();
		// Each case is old password, new password, confirmation and expected toast. The cases
		// cover an empty old password, a new one under 6 characters, a bad format, a mismatch, a
		// new one equal to the old, a wrong old one and finally a valid change.
		String[][] cases = { { "", "new12345", "new12345", "原密码不能为空" },
				{ "abc12345", "n1234", "n1234", "新密码不能少于6位" },
				{ "abc12345", "new_12345", "new_12345", "新密码格式不正确" },
				{ "abc12345", "new12345", "new12346", "两次输入的新密码不一致" },
				{ "abc12345", "abc12345", "abc12345", "新密码不能与原密码相同" },
				{ "wrong123", "new12345", "new12345", "原密码错误" },
				{ "abc12345", "new12345", "new12345", "密码修改成功，请重新登录" } };
		for (String[] k : cases) {
			type(c, R.id.old_password, k[0]);
			type(c, R.id.new_password, k[1]);
			type(c, R.id.password_config, k[2]);
			c.findViewById(R.id.user_change_pwd).performClick();
			toasted(k[3]);
		}
		// The successful change sets RESULT_OK, after which the old password no longer logs in.
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		login("doc003", "abc12345");
		toasted("用户名或密码错误");
		assertEquals(HomeUI.class.getName(), next(login("doc003", "new12345")).getComponent().getClassName());
	}
}
