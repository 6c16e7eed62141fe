/*
 * Fetches the last modification time of either the employee or the organization contact data and
 * reports it through a ResultSink. The constructor picks the endpoint and starts an HttpThread at
 * once. The thread then calls onSuccess with the raw bytes or onFailure, and each path ends in a
 * single dispatch with status 0, 1 or 2.
 */
package com.gq.jsph.mobile.doctor.component.net.action.contact;

import com.gq.jsph.mobile.doctor.component.net.NetworkParams;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gq.jsph.mobile.doctor.bean.contact.ContactModifyTime;
import com.gq.jsph.mobile.doctor.component.net.ByteResultCallback;
import com.gq.jsph.mobile.doctor.component.net.HttpThread;
import com.gq.jsph.mobile.doctor.component.net.ResultSink;

public final class ModifyTimeAction implements ByteResultCallback {

    ResultSink callback;

    public ModifyTimeAction(ResultSink callback, boolean isEmployee, Context context) {
        this.callback = callback;
        String urlAction = isEmployee ? NetworkParams.serverUrl() + "/GetEmpModifyTime.do" : NetworkParams.serverUrl() + "/GetOrgModifyTime.do";
        // callback is assigned before the thread starts because the thread may call back before
        // the constructor returns.
        HttpThread thread = new HttpThread(urlAction, this, null, context);
        thread.start();
    }

    @Override
    public final void onSuccess(byte[] response) {
        ContactModifyTime result = null;
        // Any exception, such as a null response or malformed JSON, leaves result null and is
        // reported as status 2; an empty body also gives null, because Gson returns null for it.
        try {
            String json = new String(response);
            Gson gson = new GsonBuilder().create();
            result = gson.fromJson(json, ContactModifyTime.class);
        } catch (Exception e) {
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
