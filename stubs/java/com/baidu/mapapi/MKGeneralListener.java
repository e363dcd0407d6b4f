/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.MKGeneralListener), which can't be had here:
 * the type of BMapManager.init's second argument (the app passes null).
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
}
