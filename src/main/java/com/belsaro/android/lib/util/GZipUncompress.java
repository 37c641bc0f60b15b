/*
 * Inflates a gzip byte array in memory, reading 8 KB at a time and returning all the uncompressed
 * bytes.
 */
package com.belsaro.android.lib.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Uncompresses a gzip block held in memory.
 */
public class GZipUncompress {

	/**
	 * Input without a gzip header makes the constructor throw an IOException.
	 */
	public static byte[] uncompress(byte[] data) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
