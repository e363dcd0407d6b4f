/*
 * Base of the data models. The JSON constructor rejects null, and each subclass states its own
 * validity rule and which image url to load.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;

import org.json.JSONObject;

/**
 * 所有数据模型的基类
 * */
public abstract class DrabetroItem {

	/**
	 * For models built in code instead of from JSON.
	 */
	public DrabetroItem() {
	}

	public DrabetroItem(JSONObject data) throws DataInvalidException {
		// Rejecting null here lets subclass constructors read data without their own null check.
		if (data == null) {
			throw new DataInvalidException();
		}
	}

	/**
	 * 检查数据是否有效
	 * @return boolean
	 * */
	public abstract boolean checkValid();

	/**
	 * 获取应该加载的图片userFace
	 * @return String
	 * */
	public abstract String getUserface();
}
