// Stand-in for the Baidu map SDK 2.x: one route, as its points.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class MKRoute {
	private List<GeoPoint> points;

	MKRoute(List<GeoPoint> points) {
		this.points = points;
	}

	public List<GeoPoint> getPoints() {
		return points;
	}
}
