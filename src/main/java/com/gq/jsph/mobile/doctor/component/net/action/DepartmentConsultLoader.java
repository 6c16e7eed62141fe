/*
 * Fetches the department consultation list with a GET request and turns the XML reply into a
 * ConsultList. The constructor starts an HttpThread at once, so results arrive on that worker
 * thread through onSuccess or onFailure. These forward them to the ResultSink as key 0 with the
 * list, 2 when parsing yields nothing, or 1 on a network failure.
 */
package com.gq.jsph.mobile.doctor.component.net.action;

import com.gq.jsph.mobile.doctor.component.net.NetworkParams;

import android.content.Context;
import android.text.TextUtils;

import com.gq.jsph.mobile.doctor.bean.consult.ConsultList;
import com.gq.jsph.mobile.doctor.component.net.ByteResultCallback;
import com.gq.jsph.mobile.doctor.component.net.HttpThread;
import com.gq.jsph.mobile.doctor.component.net.ResultSink;
import com.gq.jsph.mobile.doctor.component.xml.XmlParser;
import com.gq.jsph.mobile.doctor.component.xml.handler.ConsultHandler;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 科室会诊接口的访问类
 */
public final class DepartmentConsultLoader implements ByteResultCallback {
	ResultSink callback;
	ConsultHandler handler = new ConsultHandler();

	public DepartmentConsultLoader(final ResultSink callback, HashMap<String, String> serviceParams, Context context) {
		this.callback = callback;

		String url = NetworkParams.serverUrl() + "/GetDepartmentConsultList.do";
		if (serviceParams != null) {
			String doctorId = serviceParams.get("DoctorID");
			// A null map gives no query string, while a missing or empty DoctorID still sends
			// DoctorID= with an empty value.
			url += "?DoctorID=" + (TextUtils.isEmpty(doctorId) ? "" : doctorId);
		}
		HttpThread httpThread = new HttpThread(url, this, null, context);
		httpThread.start();
	}

	@Override
	public void onSuccess(byte[] bytes) {
		ConsultList consultList = null;
		try {
			// Parser exceptions are only printed and leave consultList null, which becomes the
			// parse-error key 2.
			consultList = (ConsultList) XmlParser.parse(bytes, handler);
		} catch (ParserConfigurationException err) {
			err.printStackTrace();
		} catch (SAXException err) {
			err.printStackTrace();
		} catch (IOException err) {
			err.printStackTrace();
		}

		if (consultList == null) {
			callback.dispatch(2, null);
		} else {
			callback.dispatch(0, consultList);
		}
	}

	@Override
	public void onFailure() {
		callback.dispatch(1, null);
	}
}
