/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.OverlayItem), which can't be had here:
 * a marked point with a title and a snippet.
 */
package com.baidu.mapapi;

public class OverlayItem {

	private final GeoPoint mPoint;
	private final String mTitle;
	private final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
