/*
 * Static helpers that format server timestamps, given as seconds since the epoch, and Date values
 * into strings using China-locale date patterns.
 */
package com.drabetro.tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtil {

	/**
	 * 服务器时间（秒）转成 yyyy-MM-dd HH:mm:ss
	 */
	public static String GetServiceTime(String seconds) {
		// Seconds become milliseconds for Date; whitespace is trimmed first, and non-numeric text
		// throws NumberFormatException.
		long time = Long.parseLong(seconds.trim()) * 1000L;
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
				.format(new Date(time));
	}

	/**
	 * 日期转成 yyyy-MM-dd HH:mm
	 */
	public static String fmtLongEnu(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
				.format(date);
	}

	/**
	 * 服务器时间（秒）转成友好的时间：刚刚、几分钟前、几小时前、昨天、几天前，更早的显示日期
	 */
	public static String friendlyTime(Integer seconds) {
		long time = seconds.longValue() * 1000L;
		// Age in whole seconds; a timestamp in the future gives a negative diff and falls into the
		// first case.
		long diff = (System.currentTimeMillis() - time) / 1000L;
		if (diff < 60) {
			return "刚刚";
		}
		if (diff < 60 * 60) {
			return diff / 60 + "分钟前";
		}
		if (diff < 24 * 60 * 60) {
			return diff / (60 * 60) + "小时前";
		}
		// Example: diff 100000 s gives 1 day, shown as yesterday; from 10 days on the plain date
		// is shown instead.
		long days = diff / (24 * 60 * 60);
		if (days == 1) {
			return "昨天";
		}
		if (days < 10) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(
				time));
	}
}
