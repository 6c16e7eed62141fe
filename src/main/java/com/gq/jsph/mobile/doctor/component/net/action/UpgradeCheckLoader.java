/*
 * Asks the server whether a newer app build exists by POSTing the current version as XML, and
 * parses the reply into a VersionInfo. The constructor starts the HttpThread immediately. Its
 * callbacks forward the outcome to the ResultSink as key 0 with the VersionInfo, 2 when parsing
 * gives nothing, or 1 when the request failed.
 */
package com.gq.jsph.mobile.doctor.component.net.action;

import com.gq.jsph.mobile.doctor.component.net.NetworkParams;

import android.content.Context;

import com.gq.jsph.mobile.doctor.bean.StringPair;
import com.gq.jsph.mobile.doctor.bean.VersionInfo;
import com.gq.jsph.mobile.doctor.component.net.ByteResultCallback;
import com.gq.jsph.mobile.doctor.component.net.HttpThread;
import com.gq.jsph.mobile.doctor.component.net.ResultSink;
import com.gq.jsph.mobile.doctor.component.xml.XmlParser;
import com.gq.jsph.mobile.doctor.component.xml.XmlWriter;
import com.gq.jsph.mobile.doctor.component.xml.handler.VersionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 检测更新接口的访问类
 */
public final class UpgradeCheckLoader implements ByteResultCallback {
	ResultSink callback;
	VersionHandler handler = new VersionHandler();

	public UpgradeCheckLoader(final ResultSink callback, HashMap<String, String> serviceParams, Context context) {
		this.callback = callback;
		
		ArrayList<StringPair> postPair = null;

		if (serviceParams != null) {
			postPair = new ArrayList<StringPair>();
			postPair.add(new StringPair("CurrentVersion", serviceParams.get("CurrentVersion")));
			// ApkType is always sent as the fixed string 3, whatever the map holds; CurrentVersion
			// comes from the map and is null if absent.
			postPair.add(new StringPair("ApkType", "3"));
		}
		// Without a map, postData stays null and the check goes out as a GET with no body.
		String postData = null;
		if (postPair != null)
			postData = XmlWriter.toXml("GetUpdateResult", postPair);

		HttpThread http = new HttpThread(NetworkParams.serverUrl() + "/CheckUpgrade.do", this, postData, context);
		http.start();
	}

	@Override
	public void onSuccess(byte[] bytes) {
		VersionInfo versionInfo = null;
		try {
			// Parser exceptions are printed and leave versionInfo null, which is reported as key
			// 2.
			versionInfo = (VersionInfo) XmlParser.parse(bytes, handler);
		} catch (ParserConfigurationException err) {
			err.printStackTrace();
		} catch (SAXException err) {
			err.printStackTrace();
		} catch (IOException err) {
			err.printStackTrace();
		}

		if (versionInfo == null) {
			callback.dispatch(2, null);
		} else {
			callback.dispatch(0, versionInfo);
		}
	}

	/**
	 * Every HttpThread failure arrives here as key 1, including a non-200 code and a body
	 * containing cache-control.
	 */
	@Override
	public void onFailure() {
		callback.dispatch(1, null);
	}
}
