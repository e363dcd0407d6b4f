/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.BMapManager), which can't be had here.
 * Plain stand-in: the map engine always starts; no map service is reached.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
