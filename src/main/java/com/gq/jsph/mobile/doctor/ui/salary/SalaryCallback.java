/*
 * Sends one salary query and reports the outcome to a ResultSink. The constructor builds an XML
 * body from the UserName and strKJ entries and starts an HttpThread that posts it to the
 * GetSalaryInfo.do path of the server URL. The thread later calls onSuccess with the raw reply
 * bytes, or onFailure. The reply is parsed with SalaryXmlHandler and dispatched with code 0 and
 * the parsed object. Code 2 with null is sent when parsing gives no result, and code 1 with null
 * on failure.
 */
package com.gq.jsph.mobile.doctor.ui.salary;

import com.gq.jsph.mobile.doctor.component.net.NetworkParams;

import android.content.Context;
import android.util.Log;

import com.gq.jsph.mobile.doctor.bean.AddressInfo;
import com.gq.jsph.mobile.doctor.bean.StringPair;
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

public final class SalaryCallback implements ByteResultCallback {

    /**
     * The handler collects items as it parses, so each request gets a fresh handler through its
     * own SalaryCallback.
     */
    SalaryXmlHandler xmlHandler = new SalaryXmlHandler();
    ResultSink listener;

    public SalaryCallback(ResultSink listener, HashMap<String, String> requestParams, Context context) {

        this.listener = listener;

        String postData = null;

        // With null params, postData stays null and the thread is started without a body.
        if (requestParams != null) {
            ArrayList<StringPair> params = new ArrayList<StringPair>();

            String userName = requestParams.get("UserName");
            params.add(new StringPair("UserName", userName));
            String kj = requestParams.get("strKJ");
            params.add(new StringPair("strKJ", kj));

            postData = XmlWriter.toXml("salary", params);
            Log.i("devuser", postData);
        }
        HttpThread query = new HttpThread(NetworkParams.serverUrl() + "//GetSalaryInfo.do", this, postData, context);
        query.start();
    }

    @Override
    public void onSuccess(byte[] bytes) {

        AddressInfo result = null;
        try {
            // Any of the three caught exceptions leaves result null, which is then reported with
            // code 2.
            result = (AddressInfo) XmlParser.parse(bytes, xmlHandler);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (result == null) {
            listener.dispatch(2, null);
        } else {
            listener.dispatch(0, result);
        }
    }

    @Override
    public void onFailure() {
        listener.dispatch(1, null);
    }
}
