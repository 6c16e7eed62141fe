/*
 * Server result holding patient records; getItems returns the list itself, created empty with the
 * object and never null.
 */
package com.gq.jsph.mobile.doctor.bean;

import java.util.ArrayList;

/**
 * 病人列表实体类
 * 
 */
public final class ItemList extends BaseBean {

	private static final long serialVersionUID = 1L;

	private ArrayList<Detail> items = new ArrayList<Detail>();

	public final ArrayList<Detail> getItems() {
		return items;
	}
}
