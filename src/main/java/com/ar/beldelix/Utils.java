package com.ar.beldelix;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's helpers: those of com.net.frame.utils.Util plus a few of its own.
 */
public class Utils extends com.net.frame.utils.Util {

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String s) {
		// A string of spaces is not empty.
		return s == null || s.length() == 0;
	}

	/**
	 * Formats a time in milliseconds with a SimpleDateFormat pattern, in the phone's time zone, or
	 * in UTC when utc is true.
	 */
	public static String timeToString(long ms, String pattern, boolean utc) {
		// A new format is made on each call because SimpleDateFormat is not thread-safe. The
		// locale sets the language of day and month names.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		if (utc)
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(ms));
	}
}
