/*
 * A serializable result holding one employee's pay slip: identifying fields, a month and a list of
 * salary item lines. It also carries its own status and message beside the server codes it
 * inherits from BaseBean. Values arrive through the setters; the name, work number, number and
 * item list can be read back.
 */
package com.gq.jsph.mobile.doctor.bean;

import java.util.List;

/**
 * 工资条实体类：status/message 为查询结果，salaryItems 为各工资项
 * 
 */
public final class AddressInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	public String status;

	public String message;

	private String name;

	private String workNumber;

	private String number;

	private String department;

	private String month;

	/**
	 * Null until setSalaryItems is called; the list passed in is kept as given.
	 */
	private List<String> salaryItems;

	public final String getName() {
		return name;
	}

	public final String getWorkNumber() {
		return workNumber;
	}

	public final String getNumber() {
		return number;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setWorkNumber(String workNumber) {
		this.workNumber = workNumber;
	}

	public final void setNumber(String number) {
		this.number = number;
	}

	public final void setDepartment(String department) {
		this.department = department;
	}

	public final void setMonth(String month) {
		this.month = month;
	}

	public final List<String> getSalaryItems() {
		return salaryItems;
	}

	public final void setSalaryItems(List<String> salaryItems) {
		this.salaryItems = salaryItems;
	}
}
