/*
 * A serializable exam record for one patient visit. It holds identifiers of the patient, visit,
 * exam and order; the exam's class, body part and in/out flag; the staff names; and the report
 * text. Fields start null and are set one by one, and all of them are non-transient, so they are
 * kept when the object is serialized.
 */
package com.gq.jsph.mobile.doctor.bean;

import java.io.Serializable;

/**
 * 检查记录实体类（由 ExamRecordHandler 填写）
 * 
 */
public final class PatientForm implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The six fields from cardNo to impression are the ones that getters can read back; the
	 * remaining fields have setters only.
	 */
	private String cardNo;

	private String serialNumber;

	/**
	 * Kept as the text received; when it has the form "yyyy-MM-dd HH:mm:ss", DateUtils.format or
	 * formatDateString can trim it to the day or the minute.
	 */
	private String examDateTime;

	private String examPara;

	private String description;

	private String impression;

	private String patientId;

	private String visitId;

	private String examNo;

	private String ordId;

	private String examClass;

	private String bodyPartType;

	private String inOutFlag;

	private String execEmpName;

	private String inputEmpName;

	private String checkEmpName;

	public final String getCardNo() {
		return cardNo;
	}

	public final void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public final String getSerialNumber() {
		return serialNumber;
	}

	public final void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public final String getExamDateTime() {
		return examDateTime;
	}

	public final void setExamDateTime(String examDateTime) {
		this.examDateTime = examDateTime;
	}

	public final String getExamPara() {
		return examPara;
	}

	public final void setExamPara(String examPara) {
		this.examPara = examPara;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final String getImpression() {
		return impression;
	}

	public final void setImpression(String impression) {
		this.impression = impression;
	}

	public final void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public final void setVisitId(String visitId) {
		this.visitId = visitId;
	}

	public final void setExamNo(String examNo) {
		this.examNo = examNo;
	}

	public final void setOrdId(String ordId) {
		this.ordId = ordId;
	}

	public final void setExamClass(String examClass) {
		this.examClass = examClass;
	}

	public final void setBodyPartType(String bodyPartType) {
		this.bodyPartType = bodyPartType;
	}

	public final void setInOutFlag(String inOutFlag) {
		this.inOutFlag = inOutFlag;
	}

	public final void setExecEmpName(String execEmpName) {
		this.execEmpName = execEmpName;
	}

	public final void setInputEmpName(String inputEmpName) {
		this.inputEmpName = inputEmpName;
	}

	public final void setCheckEmpName(String checkEmpName) {
		this.checkEmpName = checkEmpName;
	}

}
