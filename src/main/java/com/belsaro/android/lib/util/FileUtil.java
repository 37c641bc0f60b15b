/*
 * Copies one file's bytes into another through an 8 KB buffer, reporting failure as false instead
 * of throwing.
 */
package com.belsaro.android.lib.util;

import com.belsaro.android.lib.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtil {

	/**
	 * Copies src over dst. Returns false (and logs) when the copy fails.
	 */
	public static boolean copyfile(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		// An existing dst is truncated when opened, so after a failed copy it may hold only part
		// of src.
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			return true;
		} catch (Exception e) {
			Log.printException("FileUtil.copyfile", e);
			return false;
		} finally {
			// Each stream is closed on its own, so a failing close of one still closes the other;
			// close errors are ignored and leave the result unchanged.
			try { if (in != null) in.close(); } catch (Exception e) {}
			try { if (out != null) out.close(); } catch (Exception e) {}
		}
	}
}
