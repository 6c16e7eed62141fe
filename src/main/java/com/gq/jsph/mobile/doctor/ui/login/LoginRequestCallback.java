/*
 * Sends a ChangeDoctorPassword request and reports the outcome to a ResultSink. The constructor
 * builds the XML body from the UserName, Password and NewPassword params, then starts an
 * HttpThread to ChangeDoctorPassword.do with this object as its callback. onSuccess parses the
 * reply bytes with ChangePwdResultParser, and both it and onFailure report through
 * listener.dispatch using the codes noted below.
 */
package com.gq.jsph.mobile.doctor.ui.login;

import com.gq.jsph.mobile.doctor.component.net.NetworkParams;

import android.content.Context;

import com.gq.jsph.mobile.doctor.bean.StringPair;
import com.gq.jsph.mobile.doctor.bean.user.UserStatus;
import com.gq.jsph.mobile.doctor.component.net.ByteResultCallback;
import com.gq.jsph.mobile.doctor.component.net.HttpThread;
import com.gq.jsph.mobile.doctor.component.net.ResultSink;
import com.gq.jsph.mobile.doctor.component.xml.XmlParser;
import com.gq.jsph.mobile.doctor.component.xml.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class LoginRequestCallback implements ByteResultCallback {

	/**
	 * One parser per request, and the UserStatus it fills is the value dispatched on success.
	 */
	ChangePwdResultParser parser = new ChangePwdResultParser();

	ResultSink listener;

	public LoginRequestCallback(ResultSink callback,
			HashMap<String, String> params, Context context) {
		this.listener = callback;

		// With null params, xml stays null and is passed to HttpThread as is.
		String xml = null;
		if (params != null) {
			ArrayList<StringPair> args = new ArrayList<StringPair>();
			args.add(new StringPair("UserName", params.get("UserName")));
			args.add(new StringPair("Password", params.get("Password")));
			args.add(new StringPair("NewPassword", params.get("NewPassword")));

			xml = XmlWriter.toXml("ChangeDoctorPassword", args);
		}

		final HttpThread thread = new HttpThread(
				NetworkParams.serverUrl() + "/ChangeDoctorPassword.do", this, xml,
				context);
		thread.start();
	}

	@Override
	public final void onSuccess(byte[] result) {
		UserStatus status = null;
		try {
			// Any parse exception is printed and leaves status null, which the check below reports
			// as code 2.
			status = (UserStatus) XmlParser.parse(result, parser);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 0 = success, 1 = network failure, 2 = unparsable response
		if (status == null) {
			listener.dispatch(2, null);
		} else {
			listener.dispatch(0, status);
		}
	}

	@Override
	public final void onFailure() {
		listener.dispatch(1, null);
	}

}
