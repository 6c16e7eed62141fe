/*
 * Keeps at most one progress dialog for the app in a static field; showing a new dialog first
 * closes the old one.
 */
package com.gq.jsph.mobile.doctor.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的加载进度框
 */
public final class DialogUtils {

	private static ProgressDialog progress;

	public static void showProgress(Context context, String message) {
		dismissProgress();
		// Indeterminate and not cancelable, so only dismissProgress closes it.
		progress = ProgressDialog.show(context, null, message, true, false);
	}

	/** Safe when nothing is showing. */
	public static void dismissProgress() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		progress = null;
	}
}
