package com.belsaro.android.lib.util;

/**
 * String helpers that accept null.
 */
public class StringUtil {

	/**
	 * Trims s; null gives an empty string.
	 */
	public static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	/**
	 * Trims s and removes every line break (CR and LF) from it; null gives an empty string.
	 */
	public static String trimAndRemoveNewLine(String s) {
		return trim(s).replace("\r", "").replace("\n", "");
	}

	/**
	 * Replaces every occurrence of find with replacement, literally (no regular expressions).
	 * A null s is returned as it is.
	 */
	public static String replace(String s, String find, String replacement) {
		if (s == null || find == null || find.length() == 0) {
			return s;
		}
		return s.replace(find, replacement == null ? "" : replacement);
	}

	/**
	 * True when s (trimmed) is a decimal number.
	 */
	public static boolean isNumber(String s) {
		try {
			Double.parseDouble(trim(s));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
