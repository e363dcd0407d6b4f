/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.MapController), which can't be had here:
 * sets the MapView's centre and zoom level.
 */
package com.baidu.mapapi;

public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.invalidate();
	}

	public int setZoom(int zoomLevel) {
		mMapView.mZoom = zoomLevel;
		mMapView.invalidate();
		return zoomLevel;
	}
}
