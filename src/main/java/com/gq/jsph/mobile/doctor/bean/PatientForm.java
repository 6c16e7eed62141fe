package com.gq.jsph.mobile.doctor.bean;

import java.io.Serializable;

/**
 * 检查记录实体类（字段由 ExamRecordHandler 复用）
 * 
 */
public final class PatientForm implements Serializable {

	private static final long serialVersionUID = 1L;

	private String patientId;

	private String patientName;

	private String address;

	private String symptoms;

	private String medicine;

	private String dosage;

	private String sex;

	private String birthday;

	private String idCard;

	private String phone;

	private String diagnosis;

	private String frequency;

	private String duration;

	private String doctorName;

	private String department;

	private String remark;

	public final String getPatientId() {
		return patientId;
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

	public final String getAddress() {
		return address;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final String getSymptoms() {
		return symptoms;
	}

	public final void setSymptoms(String symptoms) {
		this.symptoms = symptoms;
	}

	public final String getMedicine() {
		return medicine;
	}

	public final void setMedicine(String medicine) {
		this.medicine = medicine;
	}

	public final String getDosage() {
		return dosage;
	}

	public final void setDosage(String dosage) {
		this.dosage = dosage;
	}

	public final void setSex(String sex) {
		this.sex = sex;
	}

	public final void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public final void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public final void setPhone(String phone) {
		this.phone = phone;
	}

	public final void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	public final void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public final void setDuration(String duration) {
		this.duration = duration;
	}

	public final void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public final void setDepartment(String department) {
		this.department = department;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}

}
