/*
 * Sends a doctor's login as an XML POST body and turns the XML reply into a UserAccount. The
 * constructor builds the body from the DoctorID and Password entries and starts an HttpThread
 * straight away. The thread then calls onSuccess or onFailure, which report to the ResultSink with
 * key 0 and the account, 2 on a parse failure, or 1 on a network failure.
 */
package com.gq.jsph.mobile.doctor.component.net.action;

import com.gq.jsph.mobile.doctor.component.net.NetworkParams;

import android.content.Context;

import com.gq.jsph.mobile.doctor.bean.StringPair;
import com.gq.jsph.mobile.doctor.bean.user.UserAccount;
import com.gq.jsph.mobile.doctor.component.net.ByteResultCallback;
import com.gq.jsph.mobile.doctor.component.net.HttpThread;
import com.gq.jsph.mobile.doctor.component.net.ResultSink;
import com.gq.jsph.mobile.doctor.component.xml.XmlParser;
import com.gq.jsph.mobile.doctor.component.xml.XmlWriter;
import com.gq.jsph.mobile.doctor.component.xml.handler.DoctorHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 医生登录接口的访问类
 */
public final class DoctorLoginLoader implements ByteResultCallback {
	ResultSink callback;
	DoctorHandler handler = new DoctorHandler();

	public DoctorLoginLoader(final ResultSink callback, HashMap<String, String> serviceParams, Context context) {
		this.callback = callback;

		ArrayList<StringPair> postPair = null;
		String postData = null;
		// With a null map, postPair and postData both stay null, and HttpThread then sends a GET
		// with no body to the login address.
		if (serviceParams != null) {
			postPair = new ArrayList<StringPair>();
			// Missing keys are passed to XmlWriter as null values.
			postPair.add(new StringPair("DoctorID", serviceParams.get("DoctorID")));
			postPair.add(new StringPair("Password", serviceParams.get("Password")));
		}

		if (postPair != null) {
			StringBuilder sb = new StringBuilder();
			// The StringBuilder holds only the one toXml result, so postData equals that string.
			sb.append(XmlWriter.toXml("DoctorAccountLoginForMobile", postPair));
			postData = sb.toString();
		}
		
		HttpThread http = new HttpThread(NetworkParams.serverUrl() + "/DoctorAccountLoginForMobile.do", this, postData, context);
		http.start();
	}

	@Override
	public void onSuccess(byte[] bytes) {
		UserAccount userInfo = null;
		try {
			// Exceptions from parsing are printed and leave userInfo null, which is reported as
			// key 2.
			userInfo = (UserAccount) XmlParser.parse(bytes, handler);
		} catch (ParserConfigurationException err) {
			err.printStackTrace();
		} catch (SAXException err) {
			err.printStackTrace();
		} catch (IOException err) {
			err.printStackTrace();
		}

		if (userInfo == null) {
			callback.dispatch(2, null);
		} else {
			callback.dispatch(0, userInfo);
		}
	}

	@Override
	public void onFailure() {
		callback.dispatch(1, null);
	}
}
