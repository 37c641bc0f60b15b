/*
 * Checksum helpers: XOR longitudinal redundancy checks over byte arrays, and a Luhn mod-10 test on
 * digit strings.
 */
package pelvatia.kdc.sdk;

import java.io.ByteArrayOutputStream;

class KDCUtils {
	public static byte calcLRC(byte[] buf) {
		byte lrc = 0;
		for (byte b : buf) {
			lrc ^= b;
		}
		return lrc;
	}

	/**
	 * The result is buf plus one byte, so XOR over the whole result is 0.
	 */
	public static byte[] appendLRC(byte[] buf) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(buf, 0, buf.length);
		baos.write(calcLRC(buf));
		return baos.toByteArray();
	}

	/**
	 * Digits are scanned right to left, and every second one is doubled with its digits summed.
	 * For "18": 8 adds 8, then 1 doubles to 2, giving 10, so true. An empty string returns true,
	 * and a non-digit throws NumberFormatException.
	 */
	public static boolean mod10(String number) {
		int NumberArray[] = new int[5], sum = 0, i;
		int len = number.length();

		for (i = 1; i <= len; i++) {
			if (i % 2 == 0) {
				NumberArray[i % 2] = Integer.parseInt("" + number.charAt(len - i));
				sum = sum + (2 * NumberArray[i % 2]) / 10;
				sum = sum + (2 * NumberArray[i % 2]) % 10;
			}
			else {
				sum = sum + Integer.parseInt("" + number.charAt(len - i));
			}
		}
		return (sum % 10) == 0;
	}

	public static boolean mod256(byte[] TopText, byte[] TopSN, byte[] TopVC, byte[] BottomText, byte[] BottomSN, byte[] BottomVC) {
		byte lrc = 0;

		for (byte b : TopText) {
			lrc ^= b & 0xFF;
		}

		for (byte b : TopSN) {
			lrc ^= b & 0xFF;
		}

		for (byte b : TopVC) {
			lrc ^= b & 0xFF;
		}

		for (byte b : BottomText) {
			lrc ^= b & 0xFF;
		}

		for (byte b : BottomSN) {
			lrc ^= b & 0xFF;
		}

		for (byte b : BottomVC) {
			lrc ^= b & 0xFF;
		}

		// A byte's remainder mod 256 is zero only when the byte is 0, so this is true exactly when
		// all six arrays XOR to zero.
		return (lrc % 256) == 0;
	}
}
