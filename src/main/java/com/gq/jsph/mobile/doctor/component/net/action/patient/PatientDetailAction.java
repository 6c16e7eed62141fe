/*
 * Fetches the detail record of one inpatient and passes the parsed ExtendedDetail to a ResultSink.
 * The constructor appends INPATIENTID from the params map to the endpoint, or uses the bare
 * endpoint when the map is null, then starts an HttpThread. The thread calls back onSuccess with
 * XML bytes or onFailure. Parsing goes through XmlParser with the PatientHandler field; a checked
 * parse exception or null result is reported as status 2, and success as status 0 with the detail.
 */
package com.gq.jsph.mobile.doctor.component.net.action.patient;

import com.gq.jsph.mobile.doctor.component.net.NetworkParams;

import android.content.Context;

import com.gq.jsph.mobile.doctor.bean.ExtendedDetail;
import com.gq.jsph.mobile.doctor.component.net.ByteResultCallback;
import com.gq.jsph.mobile.doctor.component.net.HttpThread;
import com.gq.jsph.mobile.doctor.component.net.ResultSink;
import com.gq.jsph.mobile.doctor.component.xml.XmlParser;
import com.gq.jsph.mobile.doctor.component.xml.handler.PatientHandler;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class PatientDetailAction implements ByteResultCallback {

	ResultSink callback;
	PatientHandler xmlParser = new PatientHandler();

	public PatientDetailAction(ResultSink callback,
			HashMap<String, String> params, Context context) {
		this.callback = callback;
		String urlAction = null;
		if (params != null) {
			// The value is concatenated as is, so a missing INPATIENTID key appends the text null,
			// because string concatenation turns a null reference into "null".
			urlAction = NetworkParams.serverUrl() + "/GetPatientDetail.do?INPATIENTID="
					+ params.get("INPATIENTID");
		} else {
			urlAction = NetworkParams.serverUrl() + "/GetPatientDetail.do";
		}
		HttpThread thread = new HttpThread(urlAction, this, null, context);
		thread.start();
	}

	@Override
	public final void onSuccess(byte[] response) {

		ExtendedDetail result = null;
		try {
			// Only the three checked parser exceptions are caught; an unchecked exception from
			// parsing or from the cast leaves this method.
			result = (ExtendedDetail) XmlParser.parse(response, xmlParser);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			result = null;
		} catch (SAXException e) {
			e.printStackTrace();
			result = null;
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		}
		// status 0: success, 2: response could not be parsed
		if (result == null) {
			callback.dispatch(2, null);
		} else {
			callback.dispatch(0, result);
		}
	}

	@Override
	public final void onFailure() {
		// status 1: request failed
		callback.dispatch(1, null);
	}
}
