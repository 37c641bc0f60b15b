package com.belsaro.android.lib.util;

/**
 * Base64 decoding of texts that may hold line breaks.
 */
public class Base64 {

	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
