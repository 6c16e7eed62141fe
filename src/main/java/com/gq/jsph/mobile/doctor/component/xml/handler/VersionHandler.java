/*
 * Fills one VersionInfo from a reply that gives the latest version and whether an update is
 * needed; each recognized end tag copies its trimmed text into a field, and the buffer is cleared
 * after every end tag.
 */
package com.gq.jsph.mobile.doctor.component.xml.handler;

import com.gq.jsph.mobile.doctor.bean.BaseBean;
import com.gq.jsph.mobile.doctor.bean.VersionInfo;
import com.gq.jsph.mobile.doctor.component.xml.BaseXmlHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML handler, get version information.
 */
public final class VersionHandler extends BaseXmlHandler {
	
	private VersionInfo version = new VersionInfo();
	
	@Override
	public final BaseBean getResult() {
		return version;
	}
	
    /**
     * This override is empty, so the buffer is not cleared at start tags.
     */
    @Override  
    public final void startElement(String uri, String localName, String name,  
            Attributes attributes) throws SAXException {  
    	
    }
	
    @Override  
    public final void endElement(String uri, String localName, String name) throws SAXException {  
    	// All values stay strings, so updateFlag holds the IsUpdateNeeded text as sent and is not
    	// parsed here. Names are compared case-sensitively, and a tag that repeats keeps its last
    	// value.
    	if (localName.equals("IsUpdateNeeded")) {
    		version.updateFlag = text.trim();
    	}
    	else if (localName.equals("UpdateDescription")) {
    		version.updateIntro = text.trim();
    	}
    	else if (localName.equals("LatestVersion")) {
    		version.versionName = text.trim();
    	}
    	else if (localName.equals("LatestVersionUrl")) {
    		version.downloadUrl = text.trim();
    	}
    	else if (localName.equals("ResultCode")) {
    		version.resultCode = text.trim();
    	}
    	else if (localName.equals("errorCode")) {
    		version.errorCode = text.trim();
    	}
    	else if (localName.equals("errorDesc")) {
    		version.errorDesc = text.trim();
    	}
    	
    	clearBuffer();
    } 
    
    /**
     * This only delegates to the base class, whose endDocument does nothing.
     */
    @Override 
    public final void endDocument() throws SAXException { 
        super.endDocument(); 
    } 
}
