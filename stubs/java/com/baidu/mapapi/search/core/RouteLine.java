/* Stand-in for the Baidu search SDK's RouteLine (a route-planning server, not available here): a route's
   steps and its length in metres. */
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T> {
	private List<T> steps;
	private int distance;

	public List<T> getAllStep() {
		return steps;
	}

	public void setSteps(List<T> steps) {
		this.steps = steps;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
}
