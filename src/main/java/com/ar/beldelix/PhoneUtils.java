package com.ar.beldelix;

import android.app.ActivityManager;
import android.content.Context;

public class PhoneUtils {

	/**
	 * 1 for a fast phone (4 cores or more and 2 GB of memory or more), 2 otherwise.
	 */
	public static int getPhoneQuality(Context context) {
		int cores = Runtime.getRuntime().availableProcessors();
		long memory = 0;
		// Without an ActivityManager, memory stays 0 and the result is 2.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(info);
			memory = info.totalMem;
		}
		// 2 GiB is 2,147,483,648 bytes. The L keeps the product from overflowing int.
		if (cores >= 4 && memory >= 2L * 1024 * 1024 * 1024)
			return 1;
		return 2;
	}
}
