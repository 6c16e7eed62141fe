/*
 * Runs one SAX parse of a byte array through a BaseXmlHandler and returns the bean that the
 * handler built. The reader is namespace aware, and external entities are switched off where the
 * parser supports it. Each parse failure is logged under one tag and rethrown, and the input
 * stream is closed in finally.
 */
package com.gq.jsph.mobile.doctor.component.xml;

import android.util.Log;

import com.gq.jsph.mobile.doctor.bean.BaseBean;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public abstract class XmlParser {

	public static BaseBean parse(byte[] buffer, BaseXmlHandler handler) 
			throws ParserConfigurationException, SAXException, IOException {
		InputStream in = null;
	
		try {
	    	SAXParserFactory factory = SAXParserFactory.newInstance();
	    	// the handlers match on localName, which a parser fills only when namespace aware
	    	factory.setNamespaceAware(true);
	    	SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			// refuse external entities; parsers without these features keep their defaults
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				Log.w("XMLParserHelper", e.toString());
			}
			xmlReader.setContentHandler(handler);
			
			in = new ByteArrayInputStream(buffer);
	 
			xmlReader.parse(new InputSource(in)); // parse xml
		} catch (ParserConfigurationException e) {
			Log.e("XMLParserHelper", e.toString());
			throw e;
		} catch (SAXException e) {
			Log.e("XMLParserHelper", e.toString());
			throw e;
		} catch (IOException e) {
			Log.e("XMLParserHelper", e.toString());
			throw e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e("XMLParserHelper", e.toString());
				}
			}
		}
		
		// This is reached only after a parse with no exception. The handlers in this package fill
		// a result object created along with the handler, so using one handler for a second
		// document adds to or overwrites the first result.
		return handler.getResult();
	}
	
}
