/*
 * An immutable home-menu entry pairing a title and an icon resource with the Intent to launch; the
 * Intent is kept as given.
 */
package com.gq.jsph.mobile.doctor.bean;

import android.content.Intent;

/**
 * 首页菜单项：标题、图标资源id与要打开的界面
 * 
 */
public final class IntentItem {

	public final String title;

	/** icon drawable resource id */
	public final int iconResId;

	public final Intent intent;

	public IntentItem(String title, int iconResId, Intent intent) {
		this.title = title;
		this.iconResId = iconResId;
		this.intent = intent;
	}
}
