package com.belsaro.android.lib.io;

/**
 * Progress of an HttpSplitMultipartRequest.
 */
public interface HttpSplitMultipartRequestListener {

	/**
	 * Called after each segment the server accepted.
	 *
	 * @param fileName the name of the file being sent
	 * @param bytesWrited bytes of the file sent so far
	 * @param bytesTot size of the file
	 */
	public void onSendProgress(String fileName, int bytesWrited, int bytesTot);

}
