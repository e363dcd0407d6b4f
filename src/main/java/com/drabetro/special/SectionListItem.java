/*
 * Pairs any list object with the name of the section it belongs to; toString shows the object's
 * text, or an empty string for null.
 */
package com.drabetro.special;

/**
 * 分组列表中的一项：内容及其所在分组的名字
 */
public class SectionListItem {

	public Object item;
	public String section;

	public SectionListItem(Object item, String section) {
		super();
		this.item = item;
		this.section = section;
	}

	@Override
	public String toString() {
		return item == null ? "" : item.toString();
	}
}
