/*
 * Carries one employee contact record whose String fields Gson fills from the JSON keys named in
 * each SerializedName annotation, such as EmpID or MobilePhone. A record can also be built in one
 * step through the nine-argument constructor, or edited field by field through the final setters.
 * It implements Serializable, so a whole record can be written and read back with Java
 * serialization. Nothing checks, trims or normalizes the values, so phone fields hold whatever
 * text arrived.
 */
package com.gq.jsph.mobile.doctor.bean.contact;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContactEmployee implements Serializable {
	/**
	 * Keep this value unchanged, or records serialized earlier will fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 4998847932756352866L;
	@SerializedName("EmpID")
	private String empId;
	@SerializedName("EmpName")
	private String empName;
	@SerializedName("EmpNamePY")
	private String empNamePy;
	@SerializedName("EmpOrgName")
	private String empOrgName;
	@SerializedName("MobilePhone")
	private String mobilePhone;
	@SerializedName("VirtualPhone")
	private String virtualPhone;
	@SerializedName("MobilePhone2")
	private String mobilePhone2;
	@SerializedName("FamilyPhone")
	private String familyPhone;
	@SerializedName("Remark")
	private String remark;

	/**
	 * Leaves every field null until Gson or the setters assign it.
	 */
	public ContactEmployee() {

	}

	/**
	 * All nine parameters are Strings, so arguments passed in the wrong order still compile;
	 * follow the parameter order exactly.
	 */
	public ContactEmployee(String empId, String empName, String empNamePy,
			String empOrgName, String mobilePhone, String virtualPhone,
			String mobilePhone2, String familyPhone, String remark) {
		this.empId = empId;
		this.empName = empName;
		this.empNamePy = empNamePy;
		this.empOrgName = empOrgName;
		this.mobilePhone = mobilePhone;
		this.virtualPhone = virtualPhone;
		this.mobilePhone2 = mobilePhone2;
		this.familyPhone = familyPhone;
		this.remark = remark;
	}

	public final String getEmpId() {
		return empId;
	}

	public final void setEmpId(String empId) {
		this.empId = empId;
	}

	public final String getEmpName() {
		return empName;
	}

	public final void setEmpName(String empName) {
		this.empName = empName;
	}

	public final String getEmpNamePy() {
		return empNamePy;
	}

	public final void setEmpNamePy(String empNamePy) {
		this.empNamePy = empNamePy;
	}

	public final String getEmpOrgName() {
		return empOrgName;
	}

	public final void setEmpOrgName(String empOrgName) {
		this.empOrgName = empOrgName;
	}

	public final String getMobilePhone() {
		return mobilePhone;
	}

	public final void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public final String getVirtualPhone() {
		return virtualPhone;
	}

	public final void setVirtualPhone(String virtualPhone) {
		this.virtualPhone = virtualPhone;
	}

	public final String getMobilePhone2() {
		return mobilePhone2;
	}

	public final void setMobilePhone2(String mobilePhone2) {
		this.mobilePhone2 = mobilePhone2;
	}

	public final String getFamilyPhone() {
		return familyPhone;
	}

	public final void setFamilyPhone(String familyPhone) {
		this.familyPhone = familyPhone;
	}

	public final String getRemark() {
		return remark;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}

}
