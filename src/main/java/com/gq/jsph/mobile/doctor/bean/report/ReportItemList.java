/*
 * Exposes a public list of ReportDetail rows, created empty, that callers fill and read directly.
 */
package com.gq.jsph.mobile.doctor.bean.report;

import com.gq.jsph.mobile.doctor.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 检验结果明细实体类
 * 
 */
public final class ReportItemList extends BaseBean {
	public List<ReportDetail> items = new ArrayList<ReportDetail>();
}
