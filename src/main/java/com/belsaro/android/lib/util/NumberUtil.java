/*
 * Parses trimmed text as int, long or double, returning a default (0 unless one is given) for
 * null, empty or malformed text and for integers beyond their type's range.
 */
package com.belsaro.android.lib.util;

/**
 * Text to number conversions that return a default instead of throwing.
 */
public class NumberUtil {

	public static int convertStringToInteger(String s) {
		return convertStringToInteger(s, 0);
	}

	public static int convertStringToInteger(String s, int defaultValue) {
		try {
			// trim on null throws inside the try, so null also yields defaultValue; " 42 " gives
			// 42, while "4.2" gives the default.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long convertStringToLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static double convertStringToDouble(String s) {
		return convertStringToDouble(s, 0);
	}

	public static double convertStringToDouble(String s, double defaultValue) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
