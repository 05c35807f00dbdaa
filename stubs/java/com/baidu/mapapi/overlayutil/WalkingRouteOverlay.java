/* Stand-in for the Baidu map SDK's overlayutil.WalkingRouteOverlay (a map renderer, not available here):
   shows a walking route as one polyline with start and terminal markers. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteOverlay extends OverlayManager {
	private WalkingRouteLine mRouteLine;

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(WalkingRouteLine line) {
		mRouteLine = line;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (mRouteLine == null || mRouteLine.getAllStep() == null) {
			return options;
		}
		List<LatLng> points = new ArrayList<LatLng>();
		for (WalkingRouteLine.WalkingStep step : mRouteLine.getAllStep()) {
			for (LatLng p : step.getWayPoints()) {
				LatLng last = points.isEmpty() ? null : points.get(points.size() - 1);
				if (last == null || last.latitude != p.latitude || last.longitude != p.longitude) {
					points.add(p);
				}
			}
		}
		if (points.isEmpty()) {
			return options;
		}
		options.add(new PolylineOptions().points(points));
		options.add(new MarkerOptions().position(points.get(0)).icon(getStartMarker()));
		options.add(new MarkerOptions().position(points.get(points.size() - 1)).icon(getTerminalMarker()));
		return options;
	}

	/** The start marker's icon; null means the default icon. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** The terminal marker's icon; null means the default icon. */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	/** Says whether the clicked marker belongs to this route. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return mOverlayList.contains(marker);
	}

	@Override
	public boolean onPolylineClick(Polyline polyline) {
		return mOverlayList.contains(polyline);
	}
}
