/*
 * SAX handler that fills a UserStatus from a change-password reply by copying the trimmed
 * inherited text of the ResultCode, errorCode and errorDesc end tags into the matching fields. The
 * buffer is cleared after every end tag, and getResult returns the same UserStatus instance.
 */
package com.gq.jsph.mobile.doctor.ui.login;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import com.gq.jsph.mobile.doctor.bean.BaseBean;
import com.gq.jsph.mobile.doctor.bean.user.UserStatus;
import com.gq.jsph.mobile.doctor.component.xml.BaseXmlHandler;

public final class ChangePwdResultParser extends BaseXmlHandler {

	private UserStatus result = new UserStatus();

	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

	}

	@Override
	public final void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Tag names are matched case-sensitively: ResultCode is capitalised while errorCode and
		// errorDesc are not.
		if (localName.equals("ResultCode")) {
			this.result.resultCode = this.text.trim();
		} else if (localName.equals("errorCode")) {
			this.result.errorCode = this.text.trim();
		} else if (localName.equals("errorDesc")) {
			this.result.errorDesc = this.text.trim();
		}
		this.clearBuffer();
	}

	@Override
	public final BaseBean getResult() {
		return this.result;
	}

	@Override
	public final void endDocument() throws SAXException {
		super.endDocument();

	}
}
