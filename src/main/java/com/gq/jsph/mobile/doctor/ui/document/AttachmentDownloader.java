/*
 * Asks the server for an attachment by sending a DownLoadOAFile XML body, built from the LoginID,
 * AttFile, AttUrl and CDate entries, to the DownLoadOAFile.do endpoint. The reply goes to the
 * ResultSink: 0 with the response body as a string, 2 when the body is empty, and 1 when the
 * request failed.
 */
package com.gq.jsph.mobile.doctor.ui.document;

import com.gq.jsph.mobile.doctor.component.net.NetworkParams;

import android.content.Context;
import android.text.TextUtils;

import com.gq.jsph.mobile.doctor.bean.StringPair;
import com.gq.jsph.mobile.doctor.component.net.ByteResultCallback;
import com.gq.jsph.mobile.doctor.component.net.HttpThread;
import com.gq.jsph.mobile.doctor.component.net.ResultSink;
import com.gq.jsph.mobile.doctor.component.xml.XmlWriter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下载附件
 * 
 */
public final class AttachmentDownloader implements ByteResultCallback {
	ResultSink callback;

	public AttachmentDownloader(ResultSink callback, HashMap<String, String> param, Context context) {
		this.callback = callback;
		
		String xml = null;
		// All four fields are always written, with a missing or empty value replaced by an empty
		// string. With a null map, no XML is built and null is passed to HttpThread.
		if (param != null)
		{
			ArrayList<StringPair> paramList = new ArrayList<StringPair>();
			String loginId = TextUtils.isEmpty(param.get("LoginID"))? "" : param.get("LoginID");
			paramList.add(new StringPair("LoginID", loginId));
			String attfile = TextUtils.isEmpty(param.get("AttFile"))? "" : param.get("AttFile");
			paramList.add(new StringPair("AttFile", attfile));
			String atturl = TextUtils.isEmpty(param.get("AttUrl"))? "" : param.get("AttUrl");
			paramList.add(new StringPair("AttUrl", atturl));
			String cdate = TextUtils.isEmpty(param.get("CDate"))? "" : param.get("CDate");
			paramList.add(new StringPair("CDate", cdate));
			
			xml = XmlWriter.toXml("DownLoadOAFile", paramList);
		}
		
		
		new HttpThread(NetworkParams.serverUrl() + "/DownLoadOAFile.do", this, xml, context).start();
	}

	@Override
	public void onSuccess(byte[] result) {
		String attachmentPath = null;
		// The bytes are decoded with the platform default charset. A null or zero-length reply
		// leaves attachmentPath null, which leads to code 2.
		if (result != null && result.length > 0)
			attachmentPath = new String(result);	

		
		if (attachmentPath == null) {
			callback.dispatch(2, null);
		} else {
			callback.dispatch(0, attachmentPath);
		}
	}

	@Override
	public void onFailure() {
		callback.dispatch(1, null);
	}
}
