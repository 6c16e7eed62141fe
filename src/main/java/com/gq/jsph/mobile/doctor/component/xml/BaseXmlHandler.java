/*
 * Base SAX handler that gathers an element's character data. characters appends each chunk to
 * buffer and refreshes text, and startElement clears both, so at an end tag text holds what was
 * read since the last clear. Subclasses read text in endElement and hand back what they built
 * through getResult.
 */
package com.gq.jsph.mobile.doctor.component.xml;

import com.gq.jsph.mobile.doctor.bean.BaseBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseXmlHandler extends DefaultHandler {
      
	protected StringBuffer buffer = new StringBuffer();
	/**
	 * This is null until the first call to characters or clearBuffer.
	 */
	protected String text;

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		buffer.append(ch, start, length);
		text = buffer.toString();
	}
	
	public final void clearBuffer() {
		if (buffer != null) {
			buffer.delete(0, buffer.length());
			text = "";
		}
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		clearBuffer();
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		
	}

	@Override
	public void startDocument() throws SAXException {
		
	}

	@Override
	public void endDocument() throws SAXException {

	}
	
	public abstract BaseBean getResult();
}
