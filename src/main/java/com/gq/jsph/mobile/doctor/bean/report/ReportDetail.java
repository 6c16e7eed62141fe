package com.gq.jsph.mobile.doctor.bean.report;

import java.io.Serializable;

public final class ReportDetail implements Serializable {

	private static final long serialVersionUID = 5266183864705770867L;
	private String code;
	private String name;
	private String type;
	private String remark;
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

	public final String getType() {
		return type;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final String getRemark() {
		return remark;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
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
