/*
 * A mutable label with an icon resource id; the id is 0 until setIconId is called, because int
 * fields default to zero.
 */
package com.gq.jsph.mobile.doctor.bean;

/**
 * 带图标资源id的标签
 * 
 */
public final class LabelCount {

	private String label;

	private int iconId;

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final int getIconId() {
		return iconId;
	}

	public final void setIconId(int iconId) {
		this.iconId = iconId;
	}
}
