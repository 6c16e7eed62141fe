/*
 * Serializes a root tag and a list of name/value pairs into an XML string with a GBK declaration.
 * One XmlPullParserFactory and one XmlSerializer are created lazily and kept in static fields.
 * toXml is synchronized because every call writes through that same serializer.
 */
package com.gq.jsph.mobile.doctor.component.xml;

import android.text.TextUtils;

import com.gq.jsph.mobile.doctor.bean.StringPair;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public final class XmlWriter {
	
	private static XmlPullParserFactory parserFactory;
	
	private static XmlSerializer serializer;
	
	/**
	 * Called only from the synchronized toXml, which limits the lazy creation to one thread at a
	 * time. If creation fails, the stack trace is printed and the field stays null.
	 */
	private static XmlPullParserFactory createParserFactory() {
		if (parserFactory == null) {
			try {
				parserFactory = XmlPullParserFactory.newInstance();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
		
		return parserFactory;
	}
	
	private static XmlSerializer createSerializer(XmlPullParserFactory factory) {
		if (serializer == null) {
			try {
				serializer = factory.newSerializer();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
		
		return serializer;
	}
	
	public static synchronized String toXml(String rootTag, ArrayList<StringPair> entities) {
		XmlSerializer serializer;
		StringWriter xml = new StringWriter();
		
		try {
			serializer = createSerializer(createParserFactory());
			
			serializer.setOutput(xml);

			serializer.startDocument("GBK", true);
			serializer.startTag(null, rootTag);
			
			// Each pair becomes one child element, in list order; a null or empty value still
			// writes the element, with no text. For example, the pairs (A,1) and (B,"") give an A
			// element holding 1 and an empty B element.
			for (StringPair entity : entities) {
				if (!TextUtils.isEmpty(entity.second)) {
					serializer.startTag(null, entity.first);
					
					serializer.text(entity.second);

					serializer.endTag(null, entity.first);
				}
				else {
					serializer.startTag(null, entity.first);
					
					serializer.endTag(null, entity.first);
				}
			}
			
			serializer.endTag(null, rootTag);
			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// If an exception was caught, the text written up to that point is returned, which may be
		// an unfinished document.
		return xml.toString();
	}
}
