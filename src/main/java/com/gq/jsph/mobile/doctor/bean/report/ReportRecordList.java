/*
 * Holds report records in a list created empty; getItems returns that same list, so changes made
 * through it persist.
 */
package com.gq.jsph.mobile.doctor.bean.report;

import com.gq.jsph.mobile.doctor.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 检验结果列表
 * 
 */
public final class ReportRecordList extends BaseBean {

	private List<ReportRecord> items = new ArrayList<ReportRecord>();

	public final List<ReportRecord> getItems() {
		return items;
	}
	
}
