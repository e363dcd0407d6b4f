/*
 * Mutable holder for one post parameter: key and value, an extension key and value, display name,
 * type code, required flag, numeric and file-size limits, and a view flag. It has no constructor
 * logic or validation. Each field changes only through its setter and otherwise stays null or 0.
 */
package com.drabetro.model;

import android.view.View;

// 帖子参数保存类型
public class FiledsParam {
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Uses none of this object's state; it only asks the given View for focus, and a null view
	 * throws NullPointerException.
	 */
	public void setFocus(View view) {
		view.requestFocus();
	}

	public int getViewFlag() {
		return viewFlag;
	}

	public void setViewFlag(int viewFlag) {
		this.viewFlag = viewFlag;
	}

	public String getExpendKey() {
		return expendKey;
	}

	public void setExpendKey(String expendKey) {
		this.expendKey = expendKey;
	}

	public String getExpendValue() {
		return expendValue;
	}

	public void setExpendValue(String expendValue) {
		this.expendValue = expendValue;
	}

	private String key;
	private String value;
	private String expendKey;
	private String expendValue;
	private int viewFlag;

	/**
	 * The type is held as a String, so the codes noted at the field compare as text, for example
	 * "2" rather than 2.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	// 1视图 2扩展 3报名 4投票
	private String type;

	// 是否可为空
	private int isNeed;

	// 数字 可为null为0
	private int limit;

	// 图片 附件 megs
	private int fileSizelimit;

	// 显示名字
	private String ShowName;

	/**
	 * The backing field is spelled ShowName with a capital S, so the setter assigns it without
	 * this.
	 */
	public String getShowName() {
		return ShowName;
	}

	public void setShowName(String showName) {
		ShowName = showName;
	}

	public int getIsNeed() {
		return isNeed;
	}

	public void setIsNeed(int isNeed) {
		this.isNeed = isNeed;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getFileSizelimit() {
		return fileSizelimit;
	}

	public void setFileSizelimit(int fileSizelimit) {
		this.fileSizelimit = fileSizelimit;
	}
}
