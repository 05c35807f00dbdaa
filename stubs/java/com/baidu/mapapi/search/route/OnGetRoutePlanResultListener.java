/* Stand-in for the Baidu search SDK's OnGetRoutePlanResultListener (a route-planning server, not
   available here): receives route search answers on the main thread. */
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {
	void onGetWalkingRouteResult(WalkingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);

	void onGetDrivingRouteResult(DrivingRouteResult result);
}
