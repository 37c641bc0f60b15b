package com.belsaro.android.lib.log;

/**
 * Application log: every line goes to the Android log under one tag.
 */
public class Log {

	private static final String LOG_TAG = "MDC";

	public static void println(String message) {
		android.util.Log.i(LOG_TAG, String.valueOf(message));
	}

	/**
	 * Logs an exception with its stack trace. source is the object that caught it (its class
	 * name is written) or a string naming the place.
	 */
	public static void printException(Object source, Throwable e) {
		String where = (source instanceof String) ? (String) source : (source != null ? source.getClass().getName() : "");
		android.util.Log.e(LOG_TAG, where + ": " + e, e);
	}
}
