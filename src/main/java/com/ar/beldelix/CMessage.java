package com.ar.beldelix;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class CMessage {
	/**
	 * The toast is shown from a new thread with its own Looper so callers off the main thread can
	 * show one; that looper keeps running, so the thread does not end.
	 */
	public static void ShowTask(final Context context, final String content) {
		try {
			new Thread() {
				public void run() {
					Looper.prepare();
					CMessage.Show(context, content);
					Looper.loop();
				}
			}.start();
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
