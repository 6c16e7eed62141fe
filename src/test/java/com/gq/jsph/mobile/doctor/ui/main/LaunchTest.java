/*
 * Resolves the app's single launcher activity from the manifest and starts it with the launcher
 * intent. It waits until that splash screen finishes, checks that it handed over to LoginActivity,
 * then builds the login screen from the splash's own intent and passes it to show. show prints
 * every visible non-empty text in the view tree. It then lays the window out at a fixed 480 by 800
 * and renders it into a PNG under target; GraphicsMode NATIVE is what lets Robolectric draw real
 * pixels there.
 */
package com.gq.jsph.mobile.doctor.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.gq.jsph.mobile.doctor.TestServer;
import com.gq.jsph.mobile.doctor.ui.login.LoginActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does, lets the splash finish, prints the screen it lands on and
 * writes it to target/screen.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	@Rule
	public final TestServer server = new TestServer();

	@Test
	public void launcherLandsOnLoginScreen() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// Exactly one activity may answer the launcher intent; with two, the test could not tell
		// which one the user starts.
		assertEquals(1, launchers.size());
		Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name)
				.asSubclass(Activity.class);
		final Activity splash = Robolectric.buildActivity(launcher, main).setup().get();

		// isFinishing is the signal waited for; only after it is the splash's next started
		// activity read.
		TestServer.waitFor(() -> splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// Robolectric does not run the recorded start by itself, so the login screen is built here
		// from the very intent the splash sent, extras included.
		Activity screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		show(screen);
	}

	static void show(Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("Screen: " + screen.getClass().getName() + "\n" + texts);
		// The bitmap size and both EXACTLY measure specs share 480 by 800, so the decor view fills
		// the image; measure must come before layout, and layout before draw.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so target must already exist there, or
		// FileOutputStream throws before anything is written.
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// isShown is false when this view or any ancestor is not visible, so a hidden subtree adds
		// no lines.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
