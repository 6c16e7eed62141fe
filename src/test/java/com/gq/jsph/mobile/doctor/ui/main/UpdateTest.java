/*
 * Drives the app's update flow against the test server. checkFromSettings opens the settings
 * dialog from the home grid and taps update, then runs by hand the UpdateService that tap asked
 * for, because Robolectric only records started services. offered waits for the resulting update
 * dialog. The tests then cancel it, accept it and follow the download to the install intent, or
 * stop the server to see the failure toasts and notification text. In the forced case, a flag
 * stored beforehand makes HomeUI show the dialog during its own setup.
 */
package com.gq.jsph.mobile.doctor.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.TestServer;
import com.gq.jsph.mobile.doctor.database.UpdateFlagStore;
import com.gq.jsph.mobile.doctor.service.UpdateService;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check, the forced-update gate, and downloading and installing the new version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Rule
	public final TestServer server = new TestServer();
	private final Application app = RuntimeEnvironment.getApplication();

	/** Settings → update on the home screen, then the service the system starts for it. */
	private void checkFromSettings() throws Exception {
		HomeUI home = Robolectric.buildActivity(HomeUI.class).setup().get();
		// Clears any service HomeUI started during setup, so the next started service read below
		// is the one the update tap asked for.
		shadowOf(app).clearStartedServices();
		// Position 5 of the menu grid opens the dialog that holds the update entry.
		home.menuGrid.performItemClick(null, 5, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.home_set_update).performClick();
		// Runs the service's onCreate and then onStartCommand with flags 0 and start id 1, as a
		// first start by the system would.
		Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	/** The update dialog the check brings up. */
	private Dialog offered() throws Exception {
		checkFromSettings();
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_intro) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The download notification's text as the user sees it. */
	private String notice() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Inflates the first posted notification's RemoteViews into a throwaway parent to read the
		// status line it shows, so the download notification must be the first one posted.
		return text(shadowOf(nm).getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app)), R.id.status_text);
	}

	@Test
	public void checkShowsOptionalUpdate() throws Exception {
		Dialog dialog = offered();
		assertEquals("1.1", text(dialog.getWindow().getDecorView(), R.id.tv_version_num));
		assertEquals("修复若干问题，优化检验报告查询。", text(dialog.getWindow().getDecorView(), R.id.tv_update_intro));
		dialog.findViewById(R.id.bt_update_cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void forcedUpdateBlocksHomeAndDownloadsOnly() throws Exception {
		UpdateFlagStore store = new UpdateFlagStore(app);
		store.open();
		// Written before HomeUI is built, so its setup already finds the stored forced flag "2"
		// and shows the dialog with this version and text.
		store.saveUpdateFlag("2", server.baseUrl() + "/apk/JSRMobileHospitalDoctor.apk", "1.1", "必须升级");
		store.close();
		HomeUI home = Robolectric.buildActivity(HomeUI.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("1.1", text(dialog.getWindow().getDecorView(), R.id.tv_version_num));
		assertEquals("必须升级", text(dialog.getWindow().getDecorView(), R.id.tv_update_intro));
		// Positions 0 to 3 are each tried: every one must only toast the old-version text and
		// start no activity.
		for (int i = 0; i < 4; i++) {
			home.menuGrid.performItemClick(null, i, 0);
			assertEquals(app.getString(R.string.old_version_unused), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(home).getNextStartedActivity());
		}
		dialog.findViewById(R.id.bt_update_do).performClick();
		// Accepting a forced update asks the service to download only, and the home screen
		// finishes.
		assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("isOnlyDownload", false));
		assertTrue(home.isFinishing());
	}

	@Test
	public void updateDownloadsAndInstalls() throws Exception {
		offered().findViewById(R.id.bt_update_do).performClick();
		// A one-element array lets the lambda keep the intent it finds, since a lambda cannot
		// assign a local variable.
		Intent[] install = new Intent[1];
		TestServer.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The install intent's data is a file path; reading it shows that the served bytes reached
		// disk.
		byte[] apk = Files.readAllBytes(Paths.get(install[0].getData().getPath()));
		assertTrue(new String(apk, "UTF-8").startsWith("This text stands in"));
		assertEquals("JSRMobileHospitalDoctor.apk 下载完成", notice());
	}

	@Test
	public void checkToastsUpToDateOrNetworkFailure() throws Exception {
		// Raising the installed versionCode to 2 changes the check's outcome to the
		// has_new_version toast instead of a dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		checkFromSettings();
		TestServer.waitFor(() -> app.getString(R.string.has_new_version).equals(ShadowToast.getTextOfLatestToast()));
		// With the server stopped, the second check fails at the network and gives
		// net_connect_failed.
		server.stop();
		checkFromSettings();
		TestServer.waitFor(() -> app.getString(R.string.net_connect_failed).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void failedDownloadNotifiesAndToasts() throws Exception {
		Dialog dialog = offered();
		// The server is stopped only after the dialog is up, so the check succeeds and only the
		// download fails.
		server.stop();
		dialog.findViewById(R.id.bt_update_do).performClick();
		TestServer.waitFor(() -> app.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("JSRMobileHospitalDoctor.apk 下载失败", notice());
	}
}
