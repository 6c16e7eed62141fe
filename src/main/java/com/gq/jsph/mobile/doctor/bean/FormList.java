/*
 * Server result holding exam records; the list exists from construction, and getForms returns that
 * same list for filling.
 */
package com.gq.jsph.mobile.doctor.bean;

import java.util.ArrayList;

/**
 * 检查记录列表实体类
 * 
 */
public final class FormList extends BaseBean {

	private static final long serialVersionUID = 1L;

	private ArrayList<PatientForm> forms = new ArrayList<PatientForm>();

	public final ArrayList<PatientForm> getForms() {
		return forms;
	}
}
