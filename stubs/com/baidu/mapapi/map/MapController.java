// Stand-in for the Baidu map SDK 2.x: moves and zooms its MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public boolean setZoom(int zoomLevel) {
		mapView.zoomLevel = Math.max(3, Math.min(19, zoomLevel));
		return true;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
	}

	public void animateTo(GeoPoint point) {
		mapView.center = point;
	}
}
