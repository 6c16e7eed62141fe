/*
 * Holds one line of a report result as plain Strings: code, name, reference range, limit flag,
 * value and unit. Each is set separately, and every field except code has a getter.
 */
package com.gq.jsph.mobile.doctor.bean.report;

import java.io.Serializable;

public final class ReportDetail implements Serializable {

	/**
	 * Changing this serialVersionUID makes previously serialized details unreadable.
	 */
	private static final long serialVersionUID = 5266183864705770867L;
	private String code;
	private String name;
	private String refRange;
	private String limitFlag;
	private String value;
	private String unit;

	public final void setCode(String code) {
		this.code = code;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getRefRange() {
		return refRange;
	}

	public final void setRefRange(String refRange) {
		this.refRange = refRange;
	}

	public final String getLimitFlag() {
		return limitFlag;
	}

	/**
	 * limitFlag is stored as given; no values are checked here.
	 */
	public final void setLimitFlag(String limitFlag) {
		this.limitFlag = limitFlag;
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	public final String getUnit() {
		return unit;
	}

	public final void setUnit(String unit) {
		this.unit = unit;
	}
}
