/*
 * Fills one ExtendedDetail from a single-patient reply: each recognized end tag copies its trimmed
 * text onto the patient. The Detail fields are reused as in the outpatient list: name from
 * OUTPATIENTID, code from OUTCARDNO, status from BEDNO, type from NAME and remark from HOME_TEL.
 */
package com.gq.jsph.mobile.doctor.component.xml.handler;

import com.gq.jsph.mobile.doctor.bean.BaseBean;
import com.gq.jsph.mobile.doctor.bean.ExtendedDetail;
import com.gq.jsph.mobile.doctor.component.xml.BaseXmlHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML handler, get patient details.
 */
public final class PatientHandler extends BaseXmlHandler {
	
	private ExtendedDetail patient = new ExtendedDetail();
	
	@Override
	public final BaseBean getResult() {
		return patient;
	}
	
    /**
     * This override is empty and there is no item grouping, so tags are read at any depth and a
     * tag seen twice keeps its last value; trim() drops the whitespace gathered since the previous
     * end tag.
     */
    @Override  
    public final void startElement(String uri, String localName, String name,  
            Attributes attributes) throws SAXException {  
    	
    } 
    
    @Override  
    public final void endElement(String uri, String localName, String name) throws SAXException {
    	if ("OUTPATIENTID".equals(localName)) {
    		patient.setName(text.trim());
    	}
    	else if ("OUTCARDNO".equals(localName)) {
    		patient.setCode(text.trim());
    	}
    	else if ("SEX_CODE".equals(localName)) {
    		patient.setSexCode(text.trim());
    	}
    	else if ("SEX_NAME".equals(localName)) {
    		patient.setSex(text.trim());
    	}
    	else if ("BIRTHDAY".equals(localName)) {
    		patient.setBirthday(text.trim());
    	}
    	else if ("BEDNO".equals(localName)) {
    		patient.setStatus(text.trim());
    	}
    	else if ("NAME".equals(localName)) {
    		patient.setType(text.trim());
    	}
    	else if ("HOME_TEL".equals(localName)) {
    		patient.setRemark(text.trim());
    	}
    	else if ("IDENNO".equals(localName)) {
    		patient.setIdNo(text.trim());
    	}
    	else if ("HOME".equals(localName)) {
    		patient.setAddress(text.trim());
    	}
    	
    	clearBuffer();
    }
}
