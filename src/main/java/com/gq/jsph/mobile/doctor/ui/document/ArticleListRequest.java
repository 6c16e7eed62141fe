/*
 * Fetches one page of the notice list by building a URL from the LoginID and Page entries. The
 * returned bytes are parsed as XML with RecordListParser. The result goes to the ResultSink as a
 * status code: 0 with the parsed list, 2 when parsing gave no list, and 1 when the request failed.
 */
package com.gq.jsph.mobile.doctor.ui.document;

import com.gq.jsph.mobile.doctor.component.net.NetworkParams;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import com.gq.jsph.mobile.doctor.component.net.ByteResultCallback;
import com.gq.jsph.mobile.doctor.component.net.HttpThread;
import com.gq.jsph.mobile.doctor.component.net.ResultSink;
import com.gq.jsph.mobile.doctor.component.xml.XmlParser;

/**
 * 文档列表
 */
public final class ArticleListRequest implements ByteResultCallback {
	RecordListParser parser = new RecordListParser();
	ResultSink callback;

	public ArticleListRequest(ResultSink callback, HashMap<String, String> param, Context context) {
		this.callback = callback;
		
		String loginId = param.get("LoginID");
		String page = param.get("Page");
		// The request thread starts in the constructor, so building the object is enough to send
		// it. Results arrive later through onSuccess or onFailure.
		String url = NetworkParams.serverUrl() + "/GetBordInfo.do?LoginID="+loginId+"&Page="+page;

		new HttpThread(url, this, null, context).start();
	}

	@Override
	public void onSuccess(byte[] result) {
		ArticleList list = null;
		try {
			list = (ArticleList) XmlParser.parse(result, parser);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		if (list == null) {
			callback.dispatch(2, null);
		} else {
			callback.dispatch(0, list);
		}
	}

	@Override
	public void onFailure() {
		callback.dispatch(1, null);
	}
}
