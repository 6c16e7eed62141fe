/*
 * Carries one organization contact entry that Gson fills from the OrgID, OrgName, Phone,
 * OrgNamePY, PID and IsLeaf JSON keys, or that the six-argument constructor and the setters build
 * directly.
 */
package com.gq.jsph.mobile.doctor.bean.contact;

import com.google.gson.annotations.SerializedName;

public class ContactOrganization {	
	@SerializedName("OrgID")
	private String orgId;
	@SerializedName("OrgName")
	private String orgName;
	@SerializedName("Phone")
	private String phone;
	@SerializedName("OrgNamePY")
	private String orgNamePy;
	@SerializedName("PID")
	private String pid;
	/**
	 * IsLeaf is kept as the raw String from JSON, not a boolean, so callers must compare its text.
	 */
	@SerializedName("IsLeaf")
	private String isLeaf;
	
	public ContactOrganization() {

	}

	/**
	 * Parameters are all Strings, in the order orgId, orgName, phone, orgNamePy, pid, isLeaf;
	 * swapped arguments are not caught at compile time.
	 */
	public ContactOrganization(String orgId, String orgName, String phone,
			String orgNamePy, String pid, String isLeaf) {
		this.orgId = orgId;
		this.orgName = orgName;
		this.phone = phone;
		this.orgNamePy = orgNamePy;
		this.pid = pid;
		this.isLeaf = isLeaf;
	}

	public final String getOrgId() {
		return orgId;
	}

	public final void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public final String getOrgName() {
		return orgName;
	}

	public final void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public final String getPhone() {
		return phone;
	}

	public final void setPhone(String phone) {
		this.phone = phone;
	}

	public final String getOrgNamePy() {
		return orgNamePy;
	}

	public final void setOrgNamePy(String orgNamePy) {
		this.orgNamePy = orgNamePy;
	}

	public final String getPid() {
		return pid;
	}

	public final void setPid(String pid) {
		this.pid = pid;
	}

	public final String getIsLeaf() {
		return isLeaf;
	}

	public final void setIsLeaf(String isLeaf) {
		this.isLeaf = isLeaf;
	}
}
