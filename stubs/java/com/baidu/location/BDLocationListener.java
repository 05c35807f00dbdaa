/* Stand-in for the Baidu location SDK's BDLocationListener (a location device and server, not available
   here): receives each fix on the main thread. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
