/* Stand-in for the Baidu map SDK's Overlay (a map renderer, not available here): something on a BaiduMap. */
package com.baidu.mapapi.map;

public abstract class Overlay {
	BaiduMap map;

	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
			map = null;
		}
	}
}
