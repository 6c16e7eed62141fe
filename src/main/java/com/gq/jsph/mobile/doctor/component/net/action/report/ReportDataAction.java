/*
 * Requests a patient's report records within a time range and delivers the parsed ReportRecordList
 * to a ResultSink. The constructor builds the URL and starts an HttpThread. The thread calls
 * onSuccess with the XML bytes or onFailure. onSuccess parses through XmlParser with the
 * ReportHandler field: any exception or a null result is dispatched as status 2, and a parsed list
 * as status 0. A request failure is dispatched as status 1.
 */
package com.gq.jsph.mobile.doctor.component.net.action.report;

import com.gq.jsph.mobile.doctor.component.net.NetworkParams;

import android.content.Context;
import android.text.TextUtils;

import com.gq.jsph.mobile.doctor.bean.report.ReportRecordList;
import com.gq.jsph.mobile.doctor.component.net.ByteResultCallback;
import com.gq.jsph.mobile.doctor.component.net.HttpThread;
import com.gq.jsph.mobile.doctor.component.net.ResultSink;
import com.gq.jsph.mobile.doctor.component.xml.XmlParser;
import com.gq.jsph.mobile.doctor.component.xml.handler.report.ReportHandler;

import java.util.HashMap;

public final class ReportDataAction implements ByteResultCallback {

    ResultSink callback;
    ReportHandler xmlParser = new ReportHandler();

    public ReportDataAction(ResultSink callback, HashMap<String, String> params, Context context) {
        this.callback = callback;
        String urlAction = buildUrl(params);
        HttpThread thread = new HttpThread(urlAction, this, null, context);
        thread.start();
    }

    private static String buildUrl(HashMap<String, String> params) {
        // The map keys differ from the query names: INCARDNO becomes patientId, INBEGINTIME
        // becomes begTime and INENDTIME becomes endTime, each left blank when missing or empty,
        // and patientType is always 0. For INCARDNO=77 alone the query is
        // ?patientId=77&begTime=&endTime=&patientType=0.
        if (params != null) {
            return new StringBuilder(NetworkParams.serverUrl() + "/GetDataByPatientIdForDoctor.do")
                    .append("?patientId=")
                    .append(TextUtils.isEmpty(params.get("INCARDNO")) ? "" : params.get("INCARDNO"))
                    .append("&begTime=")
                    .append(TextUtils.isEmpty(params.get("INBEGINTIME")) ? "" : params.get("INBEGINTIME"))
                    .append("&endTime=")
                    .append(TextUtils.isEmpty(params.get("INENDTIME")) ? "" : params.get("INENDTIME"))
                    .append("&patientType=")
                    .append("0")
                    .toString();
        } else {
            return NetworkParams.serverUrl() + "/GetDataByPatientIdForDoctor.do";
        }
    }

    @Override
    public final void onSuccess(byte[] response) {
        ReportRecordList result = null;
        try {
            result = (ReportRecordList) XmlParser.parse(response, xmlParser);
        } catch (Exception e) {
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
