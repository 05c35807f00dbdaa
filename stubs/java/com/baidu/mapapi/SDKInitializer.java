/* Stand-in for the Baidu map SDK's initializer (the SDK is not available here): the stand-in map needs
   no native library or key, so there is nothing to load. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
