/* Stand-in for the Baidu search SDK's DrivingRouteResult (a route-planning server, not available here):
   the app never asks for driving routes, so it carries nothing but the error state. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
}
