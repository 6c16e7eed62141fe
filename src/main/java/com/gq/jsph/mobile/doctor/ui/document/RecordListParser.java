/*
 * SAX handler that turns a response made of record elements into an ArticleList. startElement
 * opens a new Article on each record tag, characters appends text to the shared buffer, and
 * endElement copies the trimmed buffer into the matching Article field. On the closing record tag,
 * endElement appends the Article to the list. The buffer is cleared after every end tag, so each
 * field sees only the text since the previous closing tag, and getResult returns the same list
 * that parsing filled.
 */
package com.gq.jsph.mobile.doctor.ui.document;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import com.gq.jsph.mobile.doctor.bean.BaseBean;
import com.gq.jsph.mobile.doctor.component.xml.BaseXmlHandler;

public final class RecordListParser extends BaseXmlHandler {

	/**
	 * Holds every completed record in document order and is returned as is by getResult.
	 */
	private ArticleList records = new ArticleList();
	
	private Article currentRecord;

	@Override
	public final void characters(char c[], int start, int length)
			throws SAXException {
		buffer.append(c, start, length);
	}

	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("record".equals(localName)) {
			this.currentRecord = new Article();
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Field tags are expected inside a record element, since currentRecord is null before the
		// first record opens and after each one closes.
		this.text = buffer.toString();
		if ("title".equals(localName)) {
			this.currentRecord.setTitle(text.trim());
		} else if("empname".equals(localName)) {
			this.currentRecord.setAuthor(text.trim());
		} else if("cdate".equals(localName)) {
			this.currentRecord.setDate(text.trim());
		} else if("cdepname".equals(localName)) {
			this.currentRecord.setSource(text.trim());
		} else if("content".equals(localName)) {
			this.currentRecord.setContent(text.trim());
		} else if("attfile".equals(localName)) {
			this.currentRecord.setAttachmentNames(text.trim());
		} else if("attUrl".equals(localName)) {
			this.currentRecord.setAttachmentUrls(text.trim());
		} else if("record".equals(localName)) {
			this.records.getArticles().add(this.currentRecord);
			this.currentRecord = null;
		}
		this.clearBuffer();
	}

	@Override
	public final BaseBean getResult() {
		return this.records;
	}

	@Override
	public final void endDocument() throws SAXException {
		super.endDocument();

	}
}
