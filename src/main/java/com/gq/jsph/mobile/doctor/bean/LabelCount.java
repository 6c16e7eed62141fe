package com.gq.jsph.mobile.doctor.bean;

/**
 * 带数量（或图标资源id）的标签
 * 
 */
public final class LabelCount {

	private String label;

	private int count;

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		this.count = count;
	}
}
