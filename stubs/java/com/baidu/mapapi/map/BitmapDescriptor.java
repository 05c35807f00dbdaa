/* Stand-in for the Baidu map SDK's BitmapDescriptor (a map renderer, not available here): names the
   drawable resource of an icon. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
