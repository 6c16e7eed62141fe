package com.gq.jsph.mobile.doctor.bean.report;

import java.io.Serializable;

public final class ReportRecord implements Serializable {
	private static final long serialVersionUID = -4088196291923881965L;
	private String patientName;
	private String sex;
	private String age;
	private String deptName;
	private String doctorName;
	private String diagnosis;
	private String checkTime;
	private String reportTime;
	private String printTime;
	private String resultText;
	private String sampleType;
	private String itemName;
	private String status;
	private String refRange;
	private String remark;
	private String unit;

	public final String getPatientName() {
		return patientName;
	}

	public final void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public final String getSex() {
		return sex;
	}

	public final void setSex(String sex) {
		this.sex = sex;
	}

	public final String getAge() {
		return age;
	}

	public final void setAge(String age) {
		this.age = age;
	}

	public final void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public final void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public final void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	public final String getCheckTime() {
		return checkTime;
	}

	public final void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}

	public final void setReportTime(String reportTime) {
		this.reportTime = reportTime;
	}

	public final String getResultText() {
		return resultText;
	}

	public final void setResultText(String resultText) {
		this.resultText = resultText;
	}

	public final void setUnit(String unit) {
		this.unit = unit;
	}

	public final String getRefRange() {
		return refRange;
	}

	public final void setRefRange(String refRange) {
		this.refRange = refRange;
	}

	public final void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public final void setSampleType(String sampleType) {
		this.sampleType = sampleType;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	public final String getRemark() {
		return remark;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}

	public final void setPrintTime(String printTime) {
		this.printTime = printTime;
	}

}
