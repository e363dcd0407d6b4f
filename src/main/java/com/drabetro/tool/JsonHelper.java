/*
 * Turns arrays, collections, maps, numbers and strings into JSON text through org.json, and the
 * three type checks answer false for a null class.
 */
package com.drabetro.tool;

import java.util.Collection;

import org.json.JSONObject;

/**
 * 请求参数转JSON的辅助类
 */
public class JsonHelper {

	/**
	 * 是否数组
	 */
	public static boolean isArray(Class<?> clazz) {
		return clazz != null && clazz.isArray();
	}

	/**
	 * 是否集合（List、Set等）
	 */
	public static boolean isCollection(Class<?> clazz) {
		return clazz != null && Collection.class.isAssignableFrom(clazz);
	}

	/**
	 * 是否数字（Integer、Long、Double等）
	 */
	public static boolean isNumber(Class<?> clazz) {
		return clazz != null && Number.class.isAssignableFrom(clazz);
	}

	/**
	 * 把对象（数组、集合、Map、数字、字符串）转成JSON字符串
	 */
	public static String toJSON(Object value) {
		// wrap hands a String back as it is, so it is quoted and escaped here: a"b becomes "a\"b".
		// A null result is written as the literal null.
		Object json = JSONObject.wrap(value);
		if (json instanceof String) {
			return JSONObject.quote((String) json);
		}
		return json == null ? "null" : json.toString();
	}
}
