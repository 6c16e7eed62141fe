/*
 * Requests imaging exam records for a card number and date range and hands the parsed FormList to
 * a ResultSink. The constructor builds the URL from the params map, starts an HttpThread right
 * away and logs the URL. The thread then calls onSuccess with the XML bytes or onFailure.
 * onSuccess feeds the bytes through XmlParser with the ExamRecordHandler held in a field and
 * dispatches status 0 with the list, or 2 when parsing throws or yields null; onFailure dispatches
 * 1.
 */
package com.gq.jsph.mobile.doctor.component.net.action.image;

import com.gq.jsph.mobile.doctor.component.net.NetworkParams;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.gq.jsph.mobile.doctor.bean.FormList;
import com.gq.jsph.mobile.doctor.component.net.ByteResultCallback;
import com.gq.jsph.mobile.doctor.component.net.HttpThread;
import com.gq.jsph.mobile.doctor.component.net.ResultSink;
import com.gq.jsph.mobile.doctor.component.xml.XmlParser;
import com.gq.jsph.mobile.doctor.component.xml.handler.image.ExamRecordHandler;

import java.util.HashMap;

public final class PacsAction implements ByteResultCallback {

    ResultSink callback;
    ExamRecordHandler xmlParser = new ExamRecordHandler();

    public PacsAction(ResultSink callback, HashMap<String, String> params, Context context) {
        this.callback = callback;
        String urlAction = buildUrl(params);
        HttpThread thread = new HttpThread(urlAction, this, null, context);
        Log.i("TAG", "url = " + buildUrl(params));
        thread.start();
    }

    private static String buildUrl(HashMap<String, String> params) {
        // A null map gives the bare endpoint. Otherwise all three keys always appear in the query,
        // and a missing or empty value leaves its parameter blank, so CardNo=123 alone yields
        // ?CardNo=123&BegDateStr=&EndDataStr=.
        if (params != null) {
            return new StringBuilder(NetworkParams.serverUrl() + "/GetPacsData.do").append("?CardNo=")
                    .append(TextUtils.isEmpty(params.get("CardNo")) ? "" : params.get("CardNo"))
                    .append("&BegDateStr=")
                    .append(TextUtils.isEmpty(params.get("BegDateStr")) ? "" : params.get("BegDateStr"))
                    .append("&EndDataStr=")
                    .append(TextUtils.isEmpty(params.get("EndDataStr")) ? "" : params.get("EndDataStr"))
                    .toString();
        } else {
            return NetworkParams.serverUrl() + "/GetPacsData.do";
        }

    }

    @Override
    public final void onSuccess(byte[] response) {
        FormList result = null;
        try {
            result = (FormList) XmlParser.parse(response, xmlParser);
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
