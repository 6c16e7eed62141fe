/*
 * Holds the header of one report record as plain Strings: test and order dates; sample, order and
 * patient identifiers; test group, doctor and department; and patient name, type, gender,
 * district, bed, sample type and order item. Every field has a setter, but only test date, sample
 * ID, test group, doctor, sample type, patient name and order item can be read back through
 * getters. Values, dates included, are stored as given, with no parsing or checks.
 */
package com.gq.jsph.mobile.doctor.bean.report;

import java.io.Serializable;

public final class ReportRecord implements Serializable {
	/**
	 * Keep this value fixed so that records serialized earlier still deserialize.
	 */
	private static final long serialVersionUID = -4088196291923881965L;
	/**
	 * testDate is plain text; any ordering or comparison must parse it outside this class.
	 */
	private String testDate;
	private String sampleId;
	private String testGroup;
	private String name;
	private String orderId;
	private String orderDate;
	private String doctor;
	private String department;
	private String patientType;
	private String sampleType;
	private String districtNo;
	private String gender;
	private String bed;
	private String patientName;
	private String orderItem;
	private String patientId;

	public final String getTestDate() {
		return testDate;
	}

	public final void setTestDate(String testDate) {
		this.testDate = testDate;
	}

	public final String getSampleId() {
		return sampleId;
	}

	public final void setSampleId(String sampleId) {
		this.sampleId = sampleId;
	}

	public final String getTestGroup() {
		return testGroup;
	}

	public final void setTestGroup(String testGroup) {
		this.testGroup = testGroup;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public final void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public final String getDoctor() {
		return doctor;
	}

	public final void setDoctor(String doctor) {
		this.doctor = doctor;
	}

	public final void setDepartment(String department) {
		this.department = department;
	}

	public final String getSampleType() {
		return sampleType;
	}

	public final void setSampleType(String sampleType) {
		this.sampleType = sampleType;
	}

	public final void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public final String getPatientName() {
		return patientName;
	}

	public final void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public final void setGender(String gender) {
		this.gender = gender;
	}

	public final void setDistrictNo(String districtNo) {
		this.districtNo = districtNo;
	}

	public final void setBed(String bed) {
		this.bed = bed;
	}

	public final String getOrderItem() {
		return orderItem;
	}

	public final void setOrderItem(String orderItem) {
		this.orderItem = orderItem;
	}

	public final void setPatientType(String patientType) {
		this.patientType = patientType;
	}

}
