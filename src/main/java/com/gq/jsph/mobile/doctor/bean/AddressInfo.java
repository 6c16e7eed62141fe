package com.gq.jsph.mobile.doctor.bean;

import java.util.List;

/**
 * 工资条实体类：status/message 为查询结果，tags 为各工资项
 * 
 */
public final class AddressInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	public String status;

	public String message;

	private String street;

	private String city;

	private String state;

	private String zipCode;

	private String phone;

	private List<String> tags;

	public final String getStreet() {
		return street;
	}

	public final String getCity() {
		return city;
	}

	public final String getState() {
		return state;
	}

	public final void setStreet(String street) {
		this.street = street;
	}

	public final void setCity(String city) {
		this.city = city;
	}

	public final void setState(String state) {
		this.state = state;
	}

	public final void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public final void setPhone(String phone) {
		this.phone = phone;
	}

	public final List<String> getTags() {
		return tags;
	}

	public final void setTags(List<String> tags) {
		this.tags = tags;
	}
}
