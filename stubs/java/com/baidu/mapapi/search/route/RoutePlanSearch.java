/* Stand-in for the Baidu search SDK's RoutePlanSearch (a route-planning server, not available here): a
   walking search answers on the main looper with one route computed from the two nodes, always two
   steps: first east or west along the start's latitude to the end's longitude, then north or south to
   the end. A missing node gives a RESULT_NOT_FOUND result. */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoutePlanSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = plan(option);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Read at answer time, so nothing is delivered after destroy().
				if (listener != null) {
					listener.onGetWalkingRouteResult(result);
				}
			}
		});
		return true;
	}

	/** After this no answers are delivered. */
	public void destroy() {
		listener = null;
	}

	private static WalkingRouteResult plan(WalkingRoutePlanOption option) {
		if (option == null || option.mFrom == null || option.mTo == null
				|| option.mFrom.getLocation() == null || option.mTo.getLocation() == null) {
			return new WalkingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
		}
		LatLng start = option.mFrom.getLocation();
		LatLng end = option.mTo.getLocation();
		LatLng corner = new LatLng(start.latitude, end.longitude);

		int d1 = (int) Math.round(DistanceUtil.getDistance(start, corner));
		int d2 = (int) Math.round(DistanceUtil.getDistance(corner, end));
		String dir1 = end.longitude >= start.longitude ? "东" : "西";
		String dir2 = end.latitude >= start.latitude ? "北" : "南";

		List<WalkingRouteLine.WalkingStep> steps = new ArrayList<WalkingRouteLine.WalkingStep>();
		steps.add(new WalkingRouteLine.WalkingStep("向" + dir1 + "步行" + d1 + "米", "从起点向" + dir1 + "出发",
				Arrays.asList(start, corner), d1));
		steps.add(new WalkingRouteLine.WalkingStep("向" + dir2 + "步行" + d2 + "米", "在路口转向" + dir2,
				Arrays.asList(corner, end), d2));

		WalkingRouteLine line = new WalkingRouteLine();
		line.setSteps(steps);
		line.setDistance(d1 + d2);
		List<WalkingRouteLine> lines = new ArrayList<WalkingRouteLine>();
		lines.add(line);
		return new WalkingRouteResult(SearchResult.ERRORNO.NO_ERROR, lines);
	}
}
