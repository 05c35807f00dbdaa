/* Stand-in for the Baidu search SDK's WalkingRouteResult (a route-planning server, not available here). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class WalkingRouteResult extends SearchResult {
	private final List<WalkingRouteLine> routeLines;

	public WalkingRouteResult(ERRORNO error, List<WalkingRouteLine> routeLines) {
		this.error = error;
		this.routeLines = routeLines;
	}

	/** The routes found; null when the search failed. */
	public List<WalkingRouteLine> getRouteLines() {
		return routeLines;
	}
}
