/*
 * Holds consultation items in a list created empty at construction; getItems hands back that same
 * list, so callers add to or read it in place.
 */
package com.gq.jsph.mobile.doctor.bean.consult;

import com.gq.jsph.mobile.doctor.bean.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 咨询实体类
 *
 */
public final class ConsultList extends BaseBean implements
		Serializable {

	private static final long serialVersionUID = 1L;

	private List<ConsultItem> items = new ArrayList<ConsultItem>();

	public final List<ConsultItem> getItems() {
		return items;
	}	
}
