/*
 * Wraps android.util.Log. Debug and info output depend on the static isLog flag, while warnings
 * and errors are always written.
 */
package com.ar.beldelix;

/**
 * 对系统日志的封装，使用该类可以打开和关闭调式日志，即可以使用Log.i , Log.d 等不影响现有的Android日志
 */
public class Log {
	/**
	 * This is public and mutable. Setting it to false silences d and i only.
	 */
	public static boolean isLog = true;

	public static void d(String tag, String msg) {
		if (isLog)
			android.util.Log.d(tag, msg);
	}

	public static void d(String tag, Throwable e) {
		// The message comes from e.getMessage(), which can be null, but the stack trace is still
		// logged.
		if (isLog)
			android.util.Log.d(tag, e.getMessage(), e);
	}

	public static void i(String tag, String msg) {
		if (isLog)
			android.util.Log.i(tag, msg);
	}

	public static void i(String tag, Throwable e) {
		if (isLog)
			android.util.Log.i(tag, e.getMessage(), e);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void w(String tag, Throwable e) {
		android.util.Log.w(tag, e.getMessage(), e);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String tag, Throwable e) {
		android.util.Log.e(tag, e.getMessage(), e);
	}
}
