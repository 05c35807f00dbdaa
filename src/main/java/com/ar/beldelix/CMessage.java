package com.ar.beldelix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class CMessage {
	/**
	 * The toast is shown on the main thread's Looper so callers off the main thread can show one.
	 */
	public static void ShowTask(final Context context, final String content) {
		try {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					CMessage.Show(context, content);
				}
			});
		} catch (Exception e) {
		}
	}

	public static void Show(Context activity, String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	public static void Show(Context activity, int stringrcid) {
		Toast.makeText(activity, stringrcid, Toast.LENGTH_SHORT).show();
	}

	public static void ShowLong(Context activity, String message) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}
}
