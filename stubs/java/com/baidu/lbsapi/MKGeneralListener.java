/* Stand-in for the Baidu map SDK's lbsapi.MKGeneralListener (the SDK and its key server are not available
   here): told the network and key (permission) state. */
package com.baidu.lbsapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
