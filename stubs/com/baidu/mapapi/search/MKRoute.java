// Stand-in for the Baidu map SDK 2.x: one route, as its points and length in metres.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class MKRoute {
	private List<GeoPoint> points;
	private int distance;

	MKRoute(List<GeoPoint> points, int distance) {
		this.points = points;
		this.distance = distance;
	}

	public List<GeoPoint> getPoints() {
		return points;
	}

	public int getDistance() {
		return distance;
	}
}
