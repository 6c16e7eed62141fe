/*
 * Builds a FormList of PatientForm rows from SAX parse events. A Table start tag opens a new row
 * in currentRow, and each later end tag copies the trimmed element text into the matching field.
 * When the Table end tag arrives, the row is added to the list only if its card number is set. The
 * list in result lives for the whole parse and is what getResult returns.
 */
package com.gq.jsph.mobile.doctor.component.xml.handler.image;

import android.text.TextUtils;

import com.gq.jsph.mobile.doctor.bean.BaseBean;
import com.gq.jsph.mobile.doctor.bean.FormList;
import com.gq.jsph.mobile.doctor.bean.PatientForm;
import com.gq.jsph.mobile.doctor.component.xml.BaseXmlHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 患者检查记录列表处理类
 */
public final class ExamRecordHandler extends BaseXmlHandler {
    /**
     * Collects the accepted rows; it is created once, so one handler instance gathers every row of
     * one parse.
     */
    private FormList result = new FormList();
    /**
     * Row being filled; it is null before the first Table and after a row is added, so field tags
     * are expected inside a Table element.
     */
    private PatientForm currentRow;
    
	@Override
	public BaseBean getResult() {
		return result;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if("Table".equals(localName)) {
             currentRow = new PatientForm();
		}
					
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Each tag is stored under the setter shown. Null or empty text is skipped, so the field
		// keeps its earlier value.
		if("CARDNO".equals(localName) &&!TextUtils.isEmpty(text))
			currentRow.setCardNo(text.trim());
		else if("SERIALNUMBER".equals(localName) &&!TextUtils.isEmpty(text))
			currentRow.setSerialNumber(text.trim());
		else if("PATIENT_ID".equals(localName) &&!TextUtils.isEmpty(text))
			currentRow.setPatientId(text.trim());
		else if("VISIT_ID".equals(localName) &&!TextUtils.isEmpty(text))
			currentRow.setVisitId(text.trim());
		else if("EXAM_NO".equals(localName) &&!TextUtils.isEmpty(text))
            currentRow.setExamNo(text.trim());
        else if("ORDID".equals(localName) &&!TextUtils.isEmpty(text))
            currentRow.setOrdId(text.trim());
        else if("EXAM_DATE_TIME".equals(localName) &&!TextUtils.isEmpty(text))
            currentRow.setExamDateTime(text.trim());
        else if("EXAM_CLASS".equals(localName) &&!TextUtils.isEmpty(text))
            currentRow.setExamClass(text.trim());
        else if("EXAM_PARA".equals(localName) &&!TextUtils.isEmpty(text))
            currentRow.setExamPara(text.trim());
        else if("DESCRIPTION".equals(localName) &&!TextUtils.isEmpty(text))
            currentRow.setDescription(text.trim());
        else if("IMPRESSION".equals(localName) &&!TextUtils.isEmpty(text))
            currentRow.setImpression(text.trim());
        else if("BODYPARTTYPE".equals(localName) &&!TextUtils.isEmpty(text))
            currentRow.setBodyPartType(text.trim());
        else if("INOUTFLAG".equals(localName) &&!TextUtils.isEmpty(text))
            currentRow.setInOutFlag(text.trim());
        else if("EXECEMPNAME".equals(localName) &&!TextUtils.isEmpty(text))
            currentRow.setExecEmpName(text.trim());
        else if("INPUTEMPNAME".equals(localName) &&!TextUtils.isEmpty(text))
            currentRow.setInputEmpName(text.trim());
        else if("CHECKEMPNAME".equals(localName) &&!TextUtils.isEmpty(text))
            currentRow.setCheckEmpName(text.trim());
        else if("Table".equals(localName) && currentRow!= null && !TextUtils.isEmpty(currentRow.getCardNo())) {
             // Rows whose card number stayed empty are not added; such a row stays in currentRow
             // until the next Table start replaces it.
             result.getForms().add(currentRow);
             currentRow = null;
        }
        
		// Runs after every end tag, matched or not, so the next element's text is read on its own.
		clearBuffer();

	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
}
