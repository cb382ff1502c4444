// Stand-in for the Baidu map SDK 2.x: a walking search's plans.
package com.baidu.mapapi.search;

import java.util.List;

public class MKWalkingRouteResult {
	private List<MKRoutePlan> plans;

	MKWalkingRouteResult(List<MKRoutePlan> plans) {
		this.plans = plans;
	}

	public MKRoutePlan getPlan(int i) {
		return plans.get(i);
	}
}
