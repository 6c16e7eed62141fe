/*
 * Tests the splash and the home screen. prefs() is the "data" preferences store, home() stores a
 * logged-in account and builds HomeUI, and next() consumes the next started activity and returns
 * its class name. assertLoggedOut checks the shared end of every log-out path: the login screen
 * opened, auto-login cleared, the password emptied and home finishing.
 */
package com.gq.jsph.mobile.doctor.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.TestServer;
import com.gq.jsph.mobile.doctor.ui.choose.PatientListActivity;
import com.gq.jsph.mobile.doctor.ui.consult.ConsultListActivity;
import com.gq.jsph.mobile.doctor.ui.contact.OrgContactMainActivity;
import com.gq.jsph.mobile.doctor.ui.document.NotifyDocumentListActivity;
import com.gq.jsph.mobile.doctor.ui.login.LoginActivity;
import com.gq.jsph.mobile.doctor.ui.login.UserChangePwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	private static HomeUI home() {
		// remeber_psw is false while auto_login is true, so logging out is expected to clear the
		// stored password.
		prefs().edit().putString("user_name", "doc001").putString("password", "123456").putString("real_name", "张伟")
				.putBoolean("remeber_psw", false).putBoolean("auto_login", true).commit();
		return Robolectric.buildActivity(HomeUI.class).setup().get();
	}

	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static void assertLoggedOut(HomeUI home) {
		assertEquals(LoginActivity.class.getName(), next(home));
		// The password is read with an empty default, so "false " means auto_login is false and
		// the password is empty or gone.
		assertEquals("false ", prefs().getBoolean("auto_login", true) + " " + prefs().getString("password", ""));
		assertEquals(true, home.isFinishing());
	}

	@Test
	public void splashMergesContactsThenOpensHomeWhenAutoLoginIsStored() throws Exception {
		prefs().edit().putString("user_name", "doc001").putString("password", "123456")
				.putBoolean("remeber_psw", true).putBoolean("auto_login", true).commit();
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The splash starts the merge service action; with auto-login stored, it opens HomeUI once
		// it finishes.
		assertEquals("android.intent.action.MERGE_DBFILE", shadowOf(splash).getNextStartedService().getAction());
		TestServer.waitFor(() -> splash.isFinishing());
		assertEquals(HomeUI.class.getName(), next(splash));
	}

	@Test
	public void homeGreetsDoctorAsksForPatientAndOpensGridScreens() {
		HomeUI home = home();
		// The greeting uses the stored real name.
		assertEquals("张伟 医生，您好", ((TextView) home.findViewById(R.id.login_btn)).getText().toString());
		assertEquals("请选择病人", ((TextView) home.findViewById(R.id.patient_info)).getText().toString());
		home.findViewById(R.id.layout_settings).performClick();
		assertEquals(PatientListActivity.class.getName(), next(home));
		GridView grid = (GridView) home.findViewById(R.id.main_menu_grid);
		// Items 0 to 4 in grid order. Patient info without a chosen patient still opens the
		// patient list but toasts, and that is the only toast shown.
		Class<?>[] screens = { PatientListActivity.class, PatientListActivity.class, NotifyDocumentListActivity.class,
				OrgContactMainActivity.class, ConsultListActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// getChildAt(i) is the laid-out item view; both position and id are i.
			grid.performItemClick(grid.getChildAt(i), i, i);
			assertEquals(screens[i].getName(), next(home));
		}
		assertEquals("请先选择病人", ShadowToast.getTextOfLatestToast()); // patient info without a patient
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void settingsChangePasswordAndLogOutEndTheLogin() {
		HomeUI home = home();
		GridView grid = (GridView) home.findViewById(R.id.main_menu_grid);
		// Item 5 is settings, which opens a dialog holding change-password and log-out.
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.home_set_change_pwd).performClick();
		IntentForResult change = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(UserChangePwdActivity.class.getName(), change.intent.getComponent().getClassName());
		// Delivering RESULT_OK from the change screen logs the user out.
		shadowOf(home).receiveResult(change.intent, Activity.RESULT_OK, null);
		assertLoggedOut(home);

		// A fresh home with a newly stored account, for the log-out path.
		home = home();
		grid = (GridView) home.findViewById(R.id.main_menu_grid);
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.home_set_logout).performClick();
		assertLoggedOut(home);
	}

	@Test
	public void optionsMenuChecksUpdateAndConfirmsLogOutAndExit() {
		HomeUI home = home();
		Menu menu = new RoboMenu(home);
		// The RoboMenu is filled through onCreatePanelMenu; below, items are looked up by ids 1 to
		// 3.
		home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals("检查更新 注销登录 退出", menu.getItem(0).getTitle() + " " + menu.getItem(1).getTitle() + " "
				+ menu.getItem(2).getTitle());
		// Choosing exit only asks for confirmation here.
		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(3));
		assertEquals("确定要退出程序吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(1));
		assertEquals("正在检查新版本…", ShadowToast.getTextOfLatestToast());
		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(2));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the positive button posted before the log-out state
		// is checked.
		ShadowLooper.idleMainLooper();
		assertLoggedOut(home);
	}
}
