package com.belsaro.android.lib.io;

import com.belsaro.android.lib.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Uploads a file held in memory in segments, one multipart/form-data POST to the same URL per
 * segment, in order.
 * <p>
 * Each POST carries the caller's parameters as form fields, then these fields:
 * <ul>
 * <li>fileNameParam: the file name</li>
 * <li>fileSizeParam: the size of the whole file in bytes</li>
 * <li>segCountParam: the number of segments (at least 1, also for an empty file)</li>
 * <li>segIdxParam: the index of this segment, from 0</li>
 * <li>segOffsetParam: the offset of this segment in the file</li>
 * </ul>
 * and last the part "fileParam" (with the file name and content type) holding the segment's
 * bytes, at most segmentSize of them. The server appends the segments in order; a segment is
 * accepted when the answer is HTTP 200. The upload stops at the first segment not accepted.
 */
public class HttpSplitMultipartRequest {

	private static final String CRLF = "\r\n";

	private byte[] data;
	private String fileName;
	private String url;
	private String contentType;
	private Hashtable params;
	private int segmentSize;
	private HttpSplitMultipartRequestListener listener = null;

	public HttpSplitMultipartRequest(byte[] data, String fileName, String url, String contentType, Hashtable params, int segmentSize) {
		this.data = data;
		this.fileName = fileName;
		this.url = url;
		this.contentType = contentType;
		this.params = params;
		this.segmentSize = segmentSize;
	}

	public void setHttpSplitMultipartRequestListener(HttpSplitMultipartRequestListener listener) {
		this.listener = listener;
	}

	/**
	 * Sends every segment. True when the server accepted all of them.
	 */
	public boolean send() throws Exception {
		int segCount = Math.max(1, (data.length + segmentSize - 1) / segmentSize);
		for (int seg = 0; seg < segCount; seg++) {
			int offset = seg * segmentSize;
			int len = Math.min(segmentSize, data.length - offset);
			if (!sendSegment(seg, segCount, offset, len)) {
				Log.println("HttpSplitMultipartRequest: segment " + seg + " of " + fileName + " refused");
				return false;
			}
			if (listener != null) {
				listener.onSendProgress(fileName, offset + len, data.length);
			}
		}
		return true;
	}

	private boolean sendSegment(int seg, int segCount, int offset, int len) throws Exception {
		String boundary = "----MdcBoundary" + System.currentTimeMillis();

		ByteArrayOutputStream body = new ByteArrayOutputStream();
		Enumeration keys = params.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			writeField(body, boundary, String.valueOf(key), String.valueOf(params.get(key)));
		}
		writeField(body, boundary, "fileNameParam", fileName);
		writeField(body, boundary, "fileSizeParam", String.valueOf(data.length));
		writeField(body, boundary, "segCountParam", String.valueOf(segCount));
		writeField(body, boundary, "segIdxParam", String.valueOf(seg));
		writeField(body, boundary, "segOffsetParam", String.valueOf(offset));
		body.write(("--" + boundary + CRLF
				+ "Content-Disposition: form-data; name=\"fileParam\"; filename=\"" + fileName + "\"" + CRLF
				+ "Content-Type: " + contentType + CRLF + CRLF).getBytes("UTF-8"));
		body.write(data, offset, len);
		body.write((CRLF + "--" + boundary + "--" + CRLF).getBytes("UTF-8"));
		byte[] bodyBytes = body.toByteArray();

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(bodyBytes.length);
			OutputStream os = conn.getOutputStream();
			os.write(bodyBytes);
			os.close();
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} finally {
			conn.disconnect();
		}
	}

	private static void writeField(ByteArrayOutputStream body, String boundary, String name, String value) throws Exception {
		body.write(("--" + boundary + CRLF
				+ "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF + CRLF
				+ value + CRLF).getBytes("UTF-8"));
	}
}
