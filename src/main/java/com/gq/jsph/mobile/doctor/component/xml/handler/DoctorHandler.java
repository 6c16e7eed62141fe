/*
 * Fills one UserAccount from the doctor-information reply: each recognized end tag copies its
 * trimmed text onto the account, and the buffer is cleared after every end tag.
 */
package com.gq.jsph.mobile.doctor.component.xml.handler;

import com.gq.jsph.mobile.doctor.bean.BaseBean;
import com.gq.jsph.mobile.doctor.bean.user.UserAccount;
import com.gq.jsph.mobile.doctor.component.xml.BaseXmlHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML handler, get doctor basic information.
 */
public final class DoctorHandler extends BaseXmlHandler {
	
	/**
	 * UserAccount fields are reused: userName holds DoctorName and needChangePwd holds the
	 * IsNeedChangePwd flag.
	 */
	private UserAccount doctor = new UserAccount();
	
	@Override
	public final BaseBean getResult() {
		return doctor;
	}
	
    /**
     * This override is empty, so the buffer is not cleared at start tags, and trim() drops the
     * whitespace gathered between elements.
     */
    @Override  
    public final void startElement(String uri, String localName, String name,  
            Attributes attributes) throws SAXException {  
    	
    }
	
    @Override  
    public final void endElement(String uri, String localName, String name) throws SAXException {  
    	// Tag names are compared case-sensitively, so ResultCode, errorCode and errorDesc must
    	// match exactly; a tag that appears twice keeps its last value.
    	if (localName.equals("DoctorName")) {
    		doctor.setUserName(text.trim());
    	}
    	else if ("IsNeedChangePwd".equals(localName)) {
    		doctor.setNeedChangePwd(text.trim());
    	}
    	else if (localName.equals("ResultCode")) {
    		doctor.resultCode = text.trim();
    	}
    	else if (localName.equals("errorCode")) {
    		doctor.errorCode = text.trim();
    	}
    	else if (localName.equals("errorDesc")) {
    		doctor.errorDesc = text.trim();
    	}
    	
    	clearBuffer();
    } 
    
    @Override 
    public final void endDocument() throws SAXException { 
        super.endDocument(); 
    } 
}
