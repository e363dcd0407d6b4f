/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.Overlay), which can't be had here:
 * the base of what a MapView holds in getOverlays().
 */
package com.baidu.mapapi;

public class Overlay {
}
