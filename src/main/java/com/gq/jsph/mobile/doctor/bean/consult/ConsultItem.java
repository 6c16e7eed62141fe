/*
 * One consultation request with its patient, the requesting doctor and the meeting details, all
 * held as public strings. Being Serializable, it can travel in an Intent extra, which is how
 * ConsultDetailActivity.start passes it.
 */
package com.gq.jsph.mobile.doctor.bean.consult;

import java.io.Serializable;

/**
 * 会诊申请
 *
 */
public final class ConsultItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String applyDate;

	public String orgName;

	public String bedDesc;

	public String inpatientId;

	public String patientName;

	public String sex;

	public String age;

	public String diagnosis;

	public String applyType;

	/** 1 or 3, the two tabs of the consult list */
	public String applyStatusId;

	public String empName;

	public String empPhone;

	public String consultDemand;

	public String locOrgAddress;
}
