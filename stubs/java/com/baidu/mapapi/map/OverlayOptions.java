/* Stand-in for the Baidu map SDK's OverlayOptions (a map renderer, not available here): what to add to a
   BaiduMap; each kind makes its own Overlay. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay createOverlay();
}
