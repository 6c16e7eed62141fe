package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK (its served package cannot run without a part that is not
 * served). It records nothing remotely: it only logs which screen was resumed or paused.
 */
public final class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	/**
	 * Only logs, unlike Umeng's SDK, which records session analytics.
	 */
	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}
}
