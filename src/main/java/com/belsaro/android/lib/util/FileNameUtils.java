package com.belsaro.android.lib.util;

import org.apache.commons.io.FilenameUtils;

/**
 * File name parts, as commons-io computes them.
 */
public class FileNameUtils {

	/**
	 * The extension without the dot ("" when there is none).
	 */
	public static String getExtension(String fileName) {
		return FilenameUtils.getExtension(fileName);
	}

	/**
	 * The folder part of the name, with its trailing separator ("/a/b/c.txt" gives "/a/b/").
	 */
	public static String getFullPath(String fileName) {
		return FilenameUtils.getFullPath(fileName);
	}
}
