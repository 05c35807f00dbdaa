/* Stand-in for the Baidu map SDK's lbsapi.BMapManager (the SDK and its key server are not available here):
   no key server can check the map key, so init always reports it refused; the app runs on. */
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
	/** The key state reported when the map key is refused. */
	public static final int PERMISSION_REFUSED = 300;

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		if (listener != null) {
			listener.onGetPermissionState(PERMISSION_REFUSED);
		}
		return true;
	}
}
