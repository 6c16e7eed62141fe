/*
 * Helpers that turn relative server paths into full URLs and build a chooser intent for opening a
 * local file in another app.
 */
package com.gq.jsph.mobile.doctor.utils;

import com.gq.jsph.mobile.doctor.component.net.NetworkParams;

import android.content.Intent;
import android.net.Uri;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.ui.BaseApplication;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;

/**
 * <b>className：</b>IntentUtils<br/>
 * <b>description：</b>提供对Intent操作的帮助类<br/>
 */
public final class IntentUtils {
    
	/**
     * 将相对路径url转换为绝对路径的url
     * 
     * @param uriStr 
     * 	相对路径的url
     * @return String 
     *  返回绝对路径的url
     */
	public static final String toAbsoluteUrl(String uriStr) {
		try {
			if (!new URI(uriStr).isAbsolute()) {
				uriStr = NetworkParams.serverUrl().concat("/").concat(uriStr);
			}
		} catch (URISyntaxException e) {
			// A string that cannot be parsed as a URI is returned unchanged.
			e.printStackTrace();
		}

		return uriStr;
	}

	public static final Intent createOpenFileIntent(File f) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(f);

		// 调用URLConnection来获取文件的mime类型
		String mimeType = URLConnection.guessContentTypeFromName(f.getName());

		// The type comes only from the file name's extension and may be null when the extension is
		// not known.
		intent.setDataAndType(uri, mimeType);
		intent = Intent.createChooser(intent, BaseApplication.getInstance()
				.getString(R.string.choose_application));
		// Lets the chooser start from a non-activity context. setFlags replaces any flags the
		// chooser intent already carried.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
