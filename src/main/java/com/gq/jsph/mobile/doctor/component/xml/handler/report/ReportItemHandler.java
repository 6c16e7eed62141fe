/*
 * Builds a ReportItemList of ReportDetail lines from SAX parse events, one per Table element,
 * filling each from its child elements' trimmed text and appending it when the Table closes.
 */
package com.gq.jsph.mobile.doctor.component.xml.handler.report;

import com.gq.jsph.mobile.doctor.bean.BaseBean;
import com.gq.jsph.mobile.doctor.bean.report.ReportDetail;
import com.gq.jsph.mobile.doctor.bean.report.ReportItemList;
import com.gq.jsph.mobile.doctor.component.xml.BaseXmlHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 信息检验详情（检验报告）列表处理类
 */
public final class ReportItemHandler extends BaseXmlHandler {
	private ReportItemList result =new ReportItemList();
	private ReportDetail currentItem;

	@Override
	public BaseBean getResult() {
		return result;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("Table".equals(localName))
			currentItem = new ReportDetail();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Field tags are expected inside a Table, where currentItem is set. DEFAULT_VIEW is stored
		// as the reference range.
		if ("ITEM_CODE".equals(localName))
			currentItem.setCode(text.trim());
		else if ("NAME".equals(localName))
			currentItem.setName(text.trim());
		else if ("DEFAULT_VIEW".equals(localName))
			currentItem.setRefRange(text.trim());
		else if ("LIMIT_FLG".equals(localName))
			currentItem.setLimitFlag(text.trim());
		else if ("CURRENT_RESULT".equals(localName))
			currentItem.setValue(text.trim());
		else if ("UNIT".equals(localName))
			currentItem.setUnit(text.trim());
		else if ("Table".equals(localName)) {
			// Every item is added in document order, with no field required.
			result.items.add(currentItem);
			currentItem = null;
		}

		// Runs after every end tag, matched or not.
		clearBuffer();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
}
