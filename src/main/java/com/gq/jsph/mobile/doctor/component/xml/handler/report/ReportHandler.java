/*
 * Builds a ReportRecordList from SAX parse events, with one ReportRecord for each Table element.
 * The Table start creates the record, the end tags of its child elements fill it with trimmed
 * text, and the Table end adds it to the list. A ResultCode element anywhere in the document sets
 * a code on the list itself rather than on a record.
 */
package com.gq.jsph.mobile.doctor.component.xml.handler.report;

import com.gq.jsph.mobile.doctor.bean.BaseBean;
import com.gq.jsph.mobile.doctor.bean.report.ReportRecord;
import com.gq.jsph.mobile.doctor.bean.report.ReportRecordList;
import com.gq.jsph.mobile.doctor.component.xml.BaseXmlHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 患者检验记录列表处理类
 */
public final class ReportHandler extends BaseXmlHandler {
	private ReportRecordList result = new ReportRecordList();
	/**
	 * Record being filled; it is null outside a Table, so field tags are expected inside one.
	 */
	private ReportRecord currentRecord;

	@Override
	public BaseBean getResult() {
		return result;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// Matched in any letter case, while the end-tag branches compare names exactly.
		if ("Table".equalsIgnoreCase(localName))
			currentRecord = new ReportRecord();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Tags are stored under the setters shown. Text is trimmed and stored even when empty.
		if ("TEST_DATE".equals(localName))
			currentRecord.setTestDate(text.trim());
		else if ("SAMPLE_ID".equals(localName))
			currentRecord.setSampleId(text.trim());
		else if ("TEST_GROUP".equals(localName))
			currentRecord.setTestGroup(text.trim());
		else if ("NAME".equals(localName))
			currentRecord.setName(text.trim());
		else if ("ORDER_ID".equals(localName))
            currentRecord.setOrderId(text.trim());
        else if ("ORDER_DATE".equals(localName))
            currentRecord.setOrderDate(text.trim());
        else if ("DEPARTMENT".equals(localName))
            currentRecord.setDepartment(text.trim());
        else if ("DOCTOR".equals(localName))
            currentRecord.setDoctor(text.trim());
        else if ("SAMPLE_TYPE".equals(localName))
            currentRecord.setSampleType(text.trim());
        else if ("PATIENT_ID".equals(localName))
            currentRecord.setPatientId(text.trim());
        else if ("PATINAME".equals(localName))
            currentRecord.setPatientName(text.trim());
        else if ("GENDER".equals(localName))
            currentRecord.setGender(text.trim());
        else if ("DISTRICT_NO".equals(localName))
            currentRecord.setDistrictNo(text.trim());
        else if ("BED".equals(localName))
            currentRecord.setBed(text.trim());
        else if ("ORDER_ITEM".equals(localName))
            currentRecord.setOrderItem(text.trim());
        else if ("PATIENT_TYPE".equals(localName))
            currentRecord.setPatientType(text.trim());
        else if ("Table".equals(localName)) {
			// Every record is added in document order, with no field required.
			result.getItems().add(currentRecord);
			currentRecord = null;
		} else if ("ResultCode".equals(localName)) {
		    // Stored on the list; if several ResultCode elements occur, the last one wins.
		    result.resultCode = text.trim();
        }
		// Runs after every end tag so the next element's text is read on its own.
		clearBuffer();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
}
