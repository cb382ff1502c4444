// Stand-in for the Baidu map SDK 2.x: one plan made of routes.
package com.baidu.mapapi.search;

import java.util.List;

public class MKRoutePlan {
	private List<MKRoute> routes;

	MKRoutePlan(List<MKRoute> routes) {
		this.routes = routes;
	}

	public MKRoute getRoute(int i) {
		return routes.get(i);
	}
}
