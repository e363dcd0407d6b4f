/*
 * Stand-in for the Umeng SDK's log helper (com.umeng.common.Log), which can't be had here.
 * Plain no-op: Umeng's log is off.
 */
package com.umeng.common;

public class Log {

	public static void a(String tag, String msg) {
	}
}
