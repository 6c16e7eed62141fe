/*
 * A patient's full record, adding sex, birthday, identity number and address to the Detail fields.
 * getCard and getPhone are aliases that read the inherited card number and remark fields.
 */
package com.gq.jsph.mobile.doctor.bean;

/**
 * 病人详细信息。PatientHandler 填写：sexCode 为性别代码，sex 为性别，birthday 为生日，
 * idNo 为身份证号，address 为住址，remark 为电话。
 * 
 */
public final class ExtendedDetail extends Detail {

	private static final long serialVersionUID = 1L;

	private String sexCode;

	private String sex;

	private String birthday;

	private String idNo;

	private String address;

	public final void setSexCode(String sexCode) {
		this.sexCode = sexCode;
	}

	public final String getSex() {
		return sex;
	}

	public final void setSex(String sex) {
		this.sex = sex;
	}

	public final String getBirthday() {
		return birthday;
	}

	public final void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public final String getIdNo() {
		return idNo;
	}

	public final void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public final String getAddress() {
		return address;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Same value as getCardNo, the inherited name field.
	 */
	public final String getCard() {
		return getCardNo();
	}

	/**
	 * Reads remark, where the phone number is kept.
	 */
	public final String getPhone() {
		return getRemark();
	}
}
