/*
 * Reads and writes long values in the app's default SharedPreferences, which are opened once in
 * the constructor.
 */
package com.gq.jsph.mobile.doctor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * <b>className：</b>PreferenceHelper <br/>
 * <b>description：</b>提供对SDK配置文件信息的存取<br/>
 */
public final class PreferenceHelper {
	private Context context;
	private SharedPreferences preferences;

	public PreferenceHelper(Context context) {
		this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
	}

    /**
     * 根据键值从SDK配置文件中获取long值
     * 
     * @param key 
     * 	配置文件中的key
     * @return long 
     * 	配置文件中的value值
     */
	public long getLong(String key) {
		// A missing key returns 0, so a stored 0 and an absent key look the same.
		return preferences.getLong(key, 0L);
	}

    /**
     * 把long值写入到SDK配置文件当中
     * 
     * @param key 
     * 	配置文件中的key
     * @param value
     *  配置文件中的value值
     */
	public void putLong(String key, long value) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putLong(key, value);
		// commit writes synchronously on the calling thread before it returns.
		editor.commit();
	}
 
}
