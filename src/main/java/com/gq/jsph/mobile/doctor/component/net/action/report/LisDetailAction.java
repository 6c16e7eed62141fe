/*
 * Fetches the detailed lab test results of one sample and hands the parsed ReportItemList to a
 * ResultSink. The constructor builds the query from testDate, sampleId and testGroup and starts an
 * HttpThread. The thread calls onSuccess with XML bytes or onFailure. onSuccess parses with the
 * ReportItemHandler field and dispatches 0 with the items, or 2 for a checked parser exception or
 * a null result; onFailure dispatches 1.
 */
package com.gq.jsph.mobile.doctor.component.net.action.report;

import com.gq.jsph.mobile.doctor.component.net.NetworkParams;

import android.content.Context;
import android.text.TextUtils;

import com.gq.jsph.mobile.doctor.component.net.ByteResultCallback;
import com.gq.jsph.mobile.doctor.component.net.HttpThread;
import com.gq.jsph.mobile.doctor.component.net.ResultSink;
import com.gq.jsph.mobile.doctor.component.xml.XmlParser;
import com.gq.jsph.mobile.doctor.component.xml.handler.report.ReportItemHandler;
import com.gq.jsph.mobile.doctor.bean.report.ReportItemList;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class LisDetailAction implements ByteResultCallback {

	ResultSink callback;
	ReportItemHandler xmlParser = new ReportItemHandler();

	public LisDetailAction(ResultSink callback,
			HashMap<String, String> params, Context context) {
		this.callback = callback;
		String urlAction = buildUrl(params);
		HttpThread thread = new HttpThread(urlAction, this, null, context);
		thread.start();
	}

	private static String buildUrl(HashMap<String, String> params) {
		// With a non-null map all three parameters always appear in fixed order, and missing or
		// empty values stay blank, so sampleId=42 alone yields ?testDate=&sampleId=42&testGroup=.
		// A null map gives the bare endpoint.
		if (params != null) {
			return new StringBuilder(
					NetworkParams.serverUrl() + "/GetLisDetailResultForDoctor.do")
					.append("?testDate=")
					.append(TextUtils.isEmpty(params.get("testDate")) ? ""
							: params.get("testDate"))
					.append("&sampleId=")
					.append(TextUtils.isEmpty(params.get("sampleId")) ? ""
							: params.get("sampleId"))
					.append("&testGroup=")
					.append(TextUtils.isEmpty(params.get("testGroup")) ? ""
							: params.get("testGroup")).toString();
		} else {
			return NetworkParams.serverUrl() + "/GetLisDetailResultForDoctor.do";
		}
	}

	@Override
	public final void onSuccess(byte[] response) {
		ReportItemList result = null;
		try {
			// Unchecked exceptions, such as a failed cast, are not caught here and propagate to
			// the calling thread.
			result = (ReportItemList) XmlParser.parse(response,
					xmlParser);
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
