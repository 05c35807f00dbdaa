/* Stand-in for the Baidu map SDK's MapStatusUpdate (a map renderer, not available here): a new centre
   and/or zoom level for BaiduMap.animateMapStatus. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng target;
	final boolean hasZoom;
	final float zoom;

	MapStatusUpdate(LatLng target, boolean hasZoom, float zoom) {
		this.target = target;
		this.hasZoom = hasZoom;
		this.zoom = zoom;
	}
}
