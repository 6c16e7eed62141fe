/*
 * Builds an ItemList of Detail entries from an outpatient list reply. Each element starting with
 * ITEM opens a Detail, the field tags fill it, and its end tag adds it unless its type is "无". The
 * Detail fields are reused: name holds OUTPATIENTID, code holds OUTCARDNO, status holds BEDNO,
 * type holds the patient NAME, and remark holds HOME_TEL.
 */
package com.gq.jsph.mobile.doctor.component.xml.handler;

import android.text.TextUtils;

import com.gq.jsph.mobile.doctor.bean.BaseBean;
import com.gq.jsph.mobile.doctor.bean.Detail;
import com.gq.jsph.mobile.doctor.bean.ItemList;
import com.gq.jsph.mobile.doctor.component.xml.BaseXmlHandler;
import com.gq.jsph.mobile.doctor.utils.PinyinHelper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML handler, get outpatients list.
 */
public final class OutpatientHandler extends BaseXmlHandler {
	
	private ItemList result = new ItemList();
	
	private Detail currentItem;
	
	@Override
	public final BaseBean getResult() {
		return result;
	}
	
    @Override  
    public final void startElement(String uri, String localName, String name,  
            Attributes attributes) throws SAXException {  
    	if (localName.startsWith("ITEM")) {
    		currentItem = new Detail();
    	}
    } 
    
    @Override  
    public final void endElement(String uri, String localName, String name) throws SAXException {
    	// The field branches below dereference currentItem, which is set only between an ITEM
    	// start tag and its end tag.
    	if (localName.startsWith("ITEM")) {
    		if (currentItem != null && !"无".equals(currentItem.getType())) {
    			result.getItems().add(currentItem);
    		}
    		
    		currentItem = null;
    	}
    	else if ("OUTPATIENTID".equals(localName)) {
    		currentItem.setName(text.trim());
    	}
    	else if ("OUTCARDNO".equals(localName)) {
    		currentItem.setCode(text.trim());
    	}
    	else if ("BEDNO".equals(localName)) {
    		currentItem.setStatus(text.trim());
    	}
    	else if ("NAME".equals(localName)) {
    		currentItem.setType(text.trim());
    		
    		// An empty name leaves note unset. For example, a two-character name whose spellings
    		// come back as zhang and san gives ZS; a character with no spelling is kept as it is
    		// and then upper-cased.
    		if (!TextUtils.isEmpty(currentItem.getType())) {
    			// note holds the upper-case initials of each character's spelling
    			String patientName = currentItem.getType();
    			PinyinHelper pinyinHelper = PinyinHelper.getInstance();
    			StringBuilder initials = new StringBuilder();
    			for (int i = 0; i < patientName.length(); i++) {
    				String pinyin = pinyinHelper.getPinyin(patientName.charAt(i));
    				if (pinyin != null && pinyin.length() != 0) {
    					initials.append(pinyin.charAt(0));
    				}
    				else {
    					initials.append(patientName.charAt(i));
    				}
    			}
    			currentItem.setNote(initials.toString().trim().toUpperCase());
    		}
    	}
    	else if ("HOME_TEL".equals(localName)) {
    		currentItem.setRemark(text.trim());
    	}
    	else if ("Resultflag".equals(localName)) {
    		// Resultflag goes to the list, not to an item, wherever it appears.
    		result.resultCode = text.trim();
    	}
    	
    	clearBuffer();
    }
}
