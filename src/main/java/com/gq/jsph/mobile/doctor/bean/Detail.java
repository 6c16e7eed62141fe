/*
 * A serializable patient record whose six generic string fields hold patient data. Named getters
 * read the card number, in-hospital number, bed number and patient name from those fields.
 * Equality and hashing use only the card and in-hospital numbers, so a patient listed twice counts
 * as one entry in a set or as one map key.
 */
package com.gq.jsph.mobile.doctor.bean;

import android.text.TextUtils;

/**
 * 病人实体类。OutpatientHandler 填写：name 为卡号（OUTPATIENTID），code 为住院号（OUTCARDNO），
 * status 为床号，type 为姓名，note 为姓名拼音首字母，remark 为电话。
 * 
 */
public class Detail extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String name;

	private String code;

	private String status;

	private String type;

	private String note;

	private String remark;

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getCode() {
		return code;
	}

	public final void setCode(String code) {
		this.code = code;
	}

	public final String getStatus() {
		return status;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	public final String getType() {
		return type;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final String getNote() {
		return note;
	}

	public final void setNote(String note) {
		this.note = note;
	}

	public final String getRemark() {
		return remark;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}

	public final String getCardNo() {
		return name;
	}

	public final String getInHospitalNo() {
		return code;
	}

	public final String getBedNo() {
		return status;
	}

	public final String getPatientName() {
		return type;
	}

	/** The same card number and in-hospital number make the same patient. */
	@Override
	public boolean equals(Object o) {
		return o instanceof Detail && TextUtils.equals(name, ((Detail) o).name)
				&& TextUtils.equals(code, ((Detail) o).code);
	}

	@Override
	public int hashCode() {
		// Joins both numbers with a slash so that equal records hash alike; for example, card
		// C0001 and number Z2026001 hash as "C0001/Z2026001". A null part becomes the text "null",
		// which matches TextUtils.equals treating two nulls as equal.
		return (name + "/" + code).hashCode();
	}
}
