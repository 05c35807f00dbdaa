/* Stand-in for the Baidu search SDK's WalkingRouteLine (a route-planning server, not available here): a
   walking route and its steps. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.List;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

	public static class WalkingStep {
		private final String instructions;
		private final String entranceInstructions;
		private final List<LatLng> wayPoints;
		private final int distance;

		public WalkingStep(String instructions, String entranceInstructions, List<LatLng> wayPoints, int distance) {
			this.instructions = instructions;
			this.entranceInstructions = entranceInstructions;
			this.wayPoints = wayPoints;
			this.distance = distance;
		}

		public String getInstructions() {
			return instructions;
		}

		public String getEntraceInstructions() {
			return entranceInstructions;
		}

		public List<LatLng> getWayPoints() {
			return wayPoints;
		}

		public int getDistance() {
			return distance;
		}

		@Override
		public String toString() {
			return instructions;
		}
	}

	@Override
	public String toString() {
		return "WalkingRouteLine[" + getDistance() + "米, " + getAllStep() + "]";
	}
}
