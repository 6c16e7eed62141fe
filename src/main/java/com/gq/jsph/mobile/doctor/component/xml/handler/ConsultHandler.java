/*
 * Builds a ConsultList from a consultation reply. An element whose name starts with ITEM opens a
 * new ConsultItem. The field tags inside it copy their trimmed text onto that item, and the item's
 * end tag adds it to the list. Resultflag and ErrorMessage set fields on the list itself, wherever
 * they appear.
 */
package com.gq.jsph.mobile.doctor.component.xml.handler;

import com.gq.jsph.mobile.doctor.bean.BaseBean;
import com.gq.jsph.mobile.doctor.bean.consult.ConsultItem;
import com.gq.jsph.mobile.doctor.bean.consult.ConsultList;
import com.gq.jsph.mobile.doctor.component.xml.BaseXmlHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML handler, get consult items.
 */
public final class ConsultHandler extends BaseXmlHandler {
	
	private ConsultList result = new ConsultList();
	
	private ConsultItem currentItem;
		
	@Override
	public final BaseBean getResult() {
		return result;
	}
	
    @Override  
    public final void startElement(String uri, String localName, String name,  
            Attributes attributes) throws SAXException {  
    	// Unlike the base class, this does not clear the buffer, so the text at an end tag also
    	// holds whitespace left over since the previous end tag; trim() on each field removes it.
    	if (localName.startsWith("ITEM")) {
    		currentItem = new ConsultItem();
    	}
    } 
    
    @Override  
    public final void endElement(String uri, String localName, String name) throws SAXException {  
    	if (localName.startsWith("ITEM")) {
    		// Items whose inpatient id is "无" are dropped. An item with no INPATIID keeps a null
    		// id and is kept. A list element named ITEM... around the items ends with no item open.
    		if (currentItem != null && !"无".equals(currentItem.inpatientId)) {
    			result.getItems().add(currentItem);
    		}
    		
    		currentItem = null;
    	}
    	else if ("APPLYDATE".equals(localName)) {
    		currentItem.applyDate = text.trim();
    	}
    	else if ("ORGNAME".equals(localName)) {
    		currentItem.orgName = text.trim();
    	}
    	else if ("BEDDES".equals(localName)) {
    		currentItem.bedDesc = text.trim();
    	}
    	else if ("INPATIID".equals(localName)) {
    		currentItem.inpatientId = text.trim();
    	}
    	else if ("PATINAME".equals(localName)) {
    		currentItem.patientName = text.trim();
    	}
    	else if ("SEX".equals(localName)) {
    		currentItem.sex = text.trim();
    	}
    	else if ("AGE".equals(localName)) {
    		currentItem.age = text.trim();
    	}
    	else if ("DIAGNAME".equals(localName)) {
    		currentItem.diagnosis = text.trim();
    	}
    	else if ("APPLTTYPE".equals(localName)) {
    		currentItem.applyType = text.trim();
    	}
    	else if ("APPLYSTATUSID".equals(localName)) {
    		currentItem.applyStatusId = text.trim();
    	}
    	else if ("EMPNAME".equals(localName)) {
    		currentItem.empName = text.trim();
    	}
    	else if ("EMPPHONE".equals(localName)) {
    		currentItem.empPhone = text.trim();
    	}
    	else if ("CONSULDEMAND".equals(localName)) {
    		currentItem.consultDemand = text.trim();
    	}
    	else if ("LOCORGADDRESS".equals(localName)) {
    		currentItem.locOrgAddress = text.trim();
    	}
    	else if ("Resultflag".equals(localName)) {
    		result.resultCode = text.trim();
    	}
    	else if ("ErrorMessage".equals(localName)) {
    		result.errorDesc = text.trim();
    	}
    	
    	// The buffer is cleared after every end tag so that the next element's text starts empty.
    	clearBuffer();
    }
}
