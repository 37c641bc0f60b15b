/*
 * Runs the client side of a device-to-server exchange over HTTP POST, with three entry points: a
 * login check, a registration of a messaging id, and a full data sync. Each request opens a
 * connection and writes, with DataOutputStream.writeUTF, a command header made of the command
 * name, client version and protocol tag. Credentials follow, and the reply is read back as int
 * status codes. A data sync uploads records gathered by OutputWriter, loads the gzip-compressed
 * reply through InputReader, may then fetch more table data step by step under the session id the
 * server returned, and finally uploads pending media files in segments. Progress and errors go to
 * whichever listener is set for the operation, and flags gathered from the reader callbacks reach
 * the sync listener once at the end.
 */
package com.belsaro.mdc.android.sync;

import android.content.Context;
import android.os.Build;

import com.belsaro.android.lib.io.HttpSplitMultipartRequest;
import com.belsaro.android.lib.io.HttpSplitMultipartRequestListener;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.GZipUncompress;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.dao.DAOFileToSend;
import com.belsaro.mdc.android.model.FileToSend;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Acts as its own listener for the reader, the writer and the multipart request, so their
 * callbacks update the fields below and are forwarded to the sync listener.
 */
class SyncClient implements InputReaderListener,
		OutputWriterListener, HttpSplitMultipartRequestListener {

	/**
	 * Bounds both the connection attempts in makeAndSetHttpURLConnection and the full-request
	 * retries in syncData and syncTabGenDataStep.
	 */
	private static final int MAX_RETRY_COUNT = 3;
	
	/**
	 * Appended to every command header after the client version, separated by a dash.
	 */
	static final String SYNC_PROTOCOL_VERSION = "SYV:2";
    
	private static final String CMD_LOGIN = "CMD_LOGIN";
	/**
	 * Login codes are the first int of the login, sync and tabgen replies.
	 */
	private static final int SRV_RET_CODE_LOGIN_ERROR = 0;
	private static final int SRV_RET_CODE_LOGIN_OK = 1;
	
	private static final String CMD_CM_REGISTER = "CMD_CM_REGISTER";
	private static final int SRV_RET_CODE_CMREGISTERID_OK = 40;
	private static final int SRV_RET_CODE_CMREGISTERID_ERROR = 41;
	
	private static final String CMD_SYNCDATA = "CMD_SYNCDATA";
	private static final String CMD_TABGEN = "CMD_TABGEN";

	/**
	 * Second and third ints of a sync reply: whether the server loaded the uploaded data, and
	 * whether it unloaded data to send back.
	 */
	private static final int SRV_RET_CODE_LOADDATA_OK = 10;
	private static final int SRV_RET_CODE_LOADDATA_ERROR = 11;
	private static final int SRV_RET_CODE_UNLOADATA_OK = 20;
	private static final int SRV_RET_CODE_UNLOADDATA_ERROR = 21;
	/**
	 * Second int of a tabgen reply: 30 marks the final step, 31 means more steps follow.
	 */
	private static final int SRV_RET_CODE_UNLOADTGDATA_OK_LAST = 30;
	private static final int SRV_RET_CODE_UNLOADTGDATA_OK_MORE = 31;

	/**
	 * Both switches are true, so the tabgen phase and the media upload run whenever their other
	 * conditions in syncData hold.
	 */
	private static final boolean SYNC_IMAGE_ANSWERS = true;
    private static final boolean SYNC_SEPARATE_TABGEN = true;

	/**
	 * Listeners for sync, login and registration; each may be null, and every callback is guarded
	 * by a null check.
	 */
	private SyncClientListener scl = null;
	private SyncClientLoginListener scll = null;
	private SyncClientCmRegisterListener sclr = null;

	/**
	 * Commands go to the main endpoint; the media endpoint is derived from it in the constructor.
	 */
	private String mdcMainSyncUrl = null;
	private String mdcMediaSyncUrl = null;

	/**
	 * Result flags gathered from InputReader callbacks across every loaded reply and handed to
	 * onSCLEndSync.
	 */
	private boolean playAlarm = false;
    private boolean isRequestedToUpdateApp = false;
    private boolean isInputReaderRecivedDeleteAllCommand = false;
    private String appDownloadUrl = "";
	/**
	 * Filled through InputReader, which receives this vector in its constructor, and passed to
	 * onSCLEndSync.
	 */
	private Vector<String> vOfTableReceived = null;
	/**
	 * Replaced by onEndProcessOutRecord when OutputWriter finishes unloading.
	 */
	private Vector<Integer> vOfIdqSended = null;
	/**
	 * Position and total of the media file being sent, read only when building progress text in
	 * onSendProgress.
	 */
	private int mediaCount = 0;
	private int mediaTot = 0;

	private Context context = null;

	/**
	 * Sent in every command header; built once in the constructor.
	 */
	private String clientVersion = "";

	private static final boolean DEBUG = false;

	private static final int GET_TYPE_DATA = 1;

    /**
     * Package-visible constants for the sync data format, shared with other classes of this
     * package.
     */
    static final int SYNC_OPCODE_INSERT = 1;
    static final int SYNC_OPCODE_UPDATE = 2;
    static final int SYNC_OPCODE_DELETE = 3;

    static final int SYNC_DATAFILE_VERSION = 1;
    
    // Field Value Separator
    //
	static final String SYNC_FIELD_VALUE_SEPARATOR = "|?|";
	/**
	 * Package-visible like the separator above, for the classes that write and read the data text.
	 */
	static final String NEW_LINE_REPLACEMENT = "$#!NL!#$";

	/**
	 * Requires a non-null main URL; builds the client version string and the media URL once.
	 */
	public SyncClient(Context context, String mdcMainSyncUrl) {

		this.context = context;
		this.mdcMainSyncUrl = mdcMainSyncUrl;
		vOfTableReceived = new Vector<String>();
		vOfIdqSended = new Vector<Integer>();

		// The device model is trimmed and cut to its first 10 characters, so the header carries at
		// most 10 model characters.
		String model = StringUtil.trim(android.os.Build.MODEL);
		if (model.length() > 10) {
			model = model.substring(0, 10);
		}
		// Example: version 2.1 on Android 13 with model ABC gives "2.1 [Android '13',Device
		// 'ABC']".
		clientVersion = App.getInstance().getVersionStr() + " [Android '"
				+ android.os.Build.VERSION.RELEASE + "',Device '"
				+ model + "']";

		int idxEndBaseUploadUrl = mdcMainSyncUrl.indexOf("?");
		if(idxEndBaseUploadUrl <= 0) {
			idxEndBaseUploadUrl = this.mdcMainSyncUrl.indexOf(";");
		}
		StringBuffer sbMdcMediaSyncUrl = new StringBuffer();
		sbMdcMediaSyncUrl.append(this.mdcMainSyncUrl);
		if(idxEndBaseUploadUrl >= 0) {
			sbMdcMediaSyncUrl.insert(idxEndBaseUploadUrl, "mediamps");
		} else {
			sbMdcMediaSyncUrl.append("mediamps");
		}
		this.mdcMediaSyncUrl = sbMdcMediaSyncUrl.toString();
	}

	/**
	 * Each step has its own guard, so a null stream or a failing close does not stop the others;
	 * this lets callers run it on every path, even when the connection was never made.
	 */
	private void closeAndFreeHttpConnection(HttpURLConnection httpConnection,
			DataInputStream is, DataOutputStream os) {
		try {
			httpConnection.disconnect();
		} catch (Exception E) {
		}
		try {
			is.close();
		} catch (Exception E) {
		}
		try {
			os.close();
		} catch (Exception E) {
		}
	}

	/**
	 * Reads exactly length bytes, or throws EOFException if the stream ends first; a negative
	 * length is rejected before any read.
	 */
	private static byte[] readDataBytes(DataInputStream is, int length)
			throws IOException {
		if (length < 0) {
			throw new IOException("Invalid data length: " + length);
		}
		// Initial capacity is capped at 8192, so a large length from the server does not allocate
		// its full size up front; the buffer grows as data arrives.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buf = new byte[8192];
		int remaining = length;
		// read may return fewer bytes than asked, so the loop runs until remaining reaches zero.
		// Example: length 20000 reads at most 8192, 8192, then 3616.
		while (remaining > 0) {
			int n = is.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			baos.write(buf, 0, n);
			remaining -= n;
		}
		return baos.toByteArray();
	}

	/**
	 * Builds a POST connection with connect and read timeouts from AppParams, making up to
	 * MAX_RETRY_COUNT attempts 3 seconds apart.
	 */
	private HttpURLConnection makeAndSetHttpURLConnection(String sUrl)
			throws Exception {

		HttpURLConnection httpConnection = null;

		int connectionTimeoutMs = AppParams.getInstance().getIntValue("serverconnectiontimeoutms");
		int readTimeoutMs = AppParams.getInstance().getIntValue("serverreadtimeoutms");

		// An attempt counts as done once openConnection has returned an object, even if a later
		// setter throws; only when none is obtained does the loop sleep and try again.
		for (int i = 0; i < MAX_RETRY_COUNT; i++) {
			try {

				URL url = new URL(sUrl);

				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setUseCaches(false);
				
				httpConnection.setConnectTimeout(connectionTimeoutMs);
				httpConnection.setReadTimeout(readTimeoutMs);
				
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("User-Agent",
						"Profile/MIDP-2.0 Configuration/CLDC-1.1");
				// Each connection carries a single request, and Connection: close asks the server
				// not to keep the socket open afterwards.
				httpConnection.setRequestProperty("Connection", "close");

			} catch (Exception E) {
				Log.printException("SyncClient.makeAndSetHttpURLConnection", E);
			}
			if (httpConnection != null) {
				break;
			}
			try {
				Thread.sleep(3000);
			} catch (Exception E) {
			}
		}

		// Thrown only when every attempt left the connection null; callers report it as a connect
		// error.
		if (httpConnection == null) {
			throw new Exception("Unable to make connection : " + sUrl
					+ " after 3retry.");
		}

		return httpConnection;
	}

	/**
	 * Sends CMD_CM_REGISTER with user, password and registration id, then expects one int: 40 for
	 * success, 41 for a registration error. Callbacks on sclr run in the order start sync,
	 * connect, upload, download, end sync, with error callbacks where a stage fails.
	 */
	public void registerCmId(String user, String password, String registerId) {

		boolean doneOk = false;
		boolean connected = false;
		boolean sended = false;
		HttpURLConnection httpConnection = null;
		DataOutputStream os = null;
		DataInputStream is = null;

		// Stays 0 if the read fails, which matches neither code, so only the download error is
		// reported.
		int registered = 0;

		if (sclr != null) {
			sclr.onSCLRStartSync();
		}

		try {
			if (sclr != null) {
				sclr.onSCLRStartConnect();
			}

			httpConnection = makeAndSetHttpURLConnection(mdcMainSyncUrl);
			connected = true;
		} catch (Exception E) {
			Log.printException("SyncClient.login(1)", E);
			if (sclr != null) {
				sclr.onSCLRExceptionMessage(E, "Connection");
			}
			if (sclr != null) {
				sclr.onSCLRConnectError();
			}

		}

		if (connected) {
			try {
				if (sclr != null) {
					sclr.onSCLRStartUpload();
				}

				// The body is four writeUTF strings: header, user, password, registration id.
				os = new DataOutputStream(httpConnection.getOutputStream());
				os.writeUTF(CMD_CM_REGISTER + "-" + clientVersion + "-"
						+ SYNC_PROTOCOL_VERSION);
				os.writeUTF(user);
				os.writeUTF(password);
				os.writeUTF(registerId);
				try {
					// Closing the output stream ends the request body; getResponseCode then sends
					// it and waits for the status.
					os.close();
				} catch (Exception EIgnore) {
				}

				// Only HTTP 200 lets the reply be read; any other status is reported as an upload
				// error.
				int responseCode = httpConnection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					sended = true;
				} else {
					if (sclr != null) {
						sclr.onSCLRUploadError();
					}
				}

			} catch (Exception E) {
				Log.printException("SyncClient.login(2)", E);
				if (sclr != null) {
					sclr.onSCLRExceptionMessage(E, "Http post data");
				}
				if (sclr != null) {
					sclr.onSCLRUploadError();
				}
			}
		}

		if (sended) {
			try {
				if (sclr != null) {
					sclr.onSCLRStartDownload();
				}

				is = new DataInputStream(httpConnection.getInputStream());
				registered = is.readInt();

				try {
					is.close();
				} catch (Exception E) {
				}

			} catch (Exception E) {

				if (sclr != null) {
					sclr.onSCLRExceptionMessage(E, "Http read data ");
				}
				if (sclr != null) {
					sclr.onSCLRDownloadError();
				}
				Log.printException("SyncClient.login(3)", E);
			}

			// onSCLREndSync receives true only for code 40.
			if (registered == SRV_RET_CODE_CMREGISTERID_OK) {
				doneOk = true;
			} else if (registered == SRV_RET_CODE_CMREGISTERID_ERROR) {
				if (sclr != null)
					sclr.onSCLRRegisterError();
			}
		}

		if (sclr != null)
			sclr.onSCLREndSync(doneOk);

		// Runs on every path; nulls left by an early failure are absorbed by the guarded closes.
		closeAndFreeHttpConnection(httpConnection, is, os);
	}

	/**
	 * Same exchange as registerCmId, using CMD_LOGIN and the last logged-in user as the fourth
	 * string; reply 1 means success, 0 a login error.
	 */
	public void login(String user, String password, String lastLoggedUser) {

		boolean doneOk = false;
		boolean connected = false;
		boolean sended = false;
		HttpURLConnection httpConnection = null;
		DataOutputStream os = null;
		DataInputStream is = null;
		// Starts at -1, a value neither code uses, so a failed read reports only the download
		// error.
		int srvLoggedIn = -1;

		if (scll != null) {
			scll.onSCLLStartSync();
		}

		try {
			if (scll != null) {
				scll.onSCLLStartConnect();
			}

			httpConnection = makeAndSetHttpURLConnection(mdcMainSyncUrl);
			connected = true;
		} catch (Exception E) {
			Log.printException("SyncClient.login(1)", E);
			if (scll != null) {
				scll.onSCLLExceptionMessage(E, "Connection");
			}
			if (scll != null) {
				scll.onSCLLConnectError();
			}

		}

		if (connected) {
			try {
				if (scll != null) {
					scll.onSCLLStartUpload();
				}

				os = new DataOutputStream(httpConnection.getOutputStream());
				os.writeUTF(CMD_LOGIN + "-" + clientVersion + "-"
						+ SYNC_PROTOCOL_VERSION);
				os.writeUTF(user);
				os.writeUTF(password);
				os.writeUTF(lastLoggedUser);
				try {
					os.close();
				} catch (Exception EIgnore) {
				}

				int responseCode = httpConnection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					sended = true;
				} else {
					if (scll != null) {
						scll.onSCLLUploadError();
					}
				}

			} catch (Exception E) {
				Log.printException("SyncClient.login(2)", E);
				if (scll != null) {
					scll.onSCLLExceptionMessage(E, "Http post data");
				}
				if (scll != null) {
					scll.onSCLLUploadError();
				}
			}
		}

		if (sended) {
			try {
				if (scll != null) {
					scll.onSCLLStartDownload();
				}

				is = new DataInputStream(httpConnection.getInputStream());
				srvLoggedIn = is.readInt();

				try {
					is.close();
				} catch (Exception E) {
				}

			} catch (Exception E) {

				if (scll != null) {
					scll.onSCLLExceptionMessage(E, "Http read data ");
				}
				if (scll != null) {
					scll.onSCLLDownloadError();
				}
				Log.printException("SyncClient.login(3)", E);
			}

			if (srvLoggedIn == SRV_RET_CODE_LOGIN_OK) {
				doneOk = true;
			} else if (srvLoggedIn == SRV_RET_CODE_LOGIN_ERROR) {
				if (scll != null)
					scll.onSCLLLoginError();
			}
		}

		if (scll != null)
			scll.onSCLLEndSync(doneOk);

		closeAndFreeHttpConnection(httpConnection, is, os);
	}

	/**
	 * Makes up to MAX_RETRY_COUNT attempts to upload local changes and load the server reply, then
	 * runs the tabgen steps and the media upload, and ends with a single onSCLEndSync.
	 */
	public void syncData(String user, String password, boolean lastSyncDone) {

		boolean doneOk = false;
		int syncSessionId = 0;

		if (scl != null) {
			scl.onSCLStartSync();
		}

		// Each attempt starts again from unloading, so a retry rebuilds outData with a fresh
		// OutputWriter.
		for (int retryCount = 1; retryCount <= MAX_RETRY_COUNT; retryCount++) {

			doneOk = false;
			// Reset per attempt, so after the loop doneOk and syncSessionId describe the last
			// attempt only.
			syncSessionId = 0;
			boolean connected = false;
			boolean sent = false;
			boolean unloadData = false;
			HttpURLConnection httpConnection = null;
			DataOutputStream os = null;
			DataInputStream is = null;
			int srvLoggedIn = -1;
			int srvLoadedData = 0;
			int srvUnloadedData = 0;

			Log.println("******** syncData - Retry: " + retryCount + " *********");

			StringBuffer outData = null;
			try {
				if (scl != null) {
					scl.onSCLStartUnloadData();
				}

				// OutputWriter reports progress through onProcessOutRecord and the sent ids
				// through onEndProcessOutRecord, because this client is its listener.
				OutputWriter ow = new OutputWriter(context);
				ow.setOutputWriterListener(this);

				// Unload data in outData
				outData = ow.unloadData();

				unloadData = true;

			} catch (Exception E) {
				Log.printException("SyncClient.syncLocationData(1)", E);
				if (scl != null) {
					scl.onSCLExceptionMessage(E, "Prepare data to send");
				}
				if (scl != null) {
					scl.onSCLUnloadDataError();
				}
			}

			if (unloadData) {

				try {
					if (scl != null) {
						scl.onSCLStartConnect();
					}

					httpConnection = makeAndSetHttpURLConnection(mdcMainSyncUrl);
					connected = true;

				} catch (Exception E) {
					Log.printException("SyncClient.syncLocationData(2)", E);
					if (scl != null) {
						scl.onSCLExceptionMessage(E, "Connection");
					}
					if (scl != null) {
						scl.onSCLConnectError();
					}

				}

				if (connected) {
					try {
						if (scl != null) {
							scl.onSCLStartUpload();
						}

						os = new DataOutputStream(
								httpConnection.getOutputStream());
						os.writeUTF(CMD_SYNCDATA + "-" + clientVersion + "-"
								+ SYNC_PROTOCOL_VERSION);
						os.writeUTF(user);
						os.writeUTF(password);
						// lastSyncDone travels as the string "true" or "false".
						os.writeUTF(String.valueOf(lastSyncDone));

						// Write the data in parts of PART_SIZE chars
						int PART_SIZE = 1024;
						// writeUTF accepts at most 65535 encoded bytes per call, and 1024 chars
						// stay under that even at three bytes each. Example: 2500 chars gives c =
						// 2, plus one for the remainder of 452, so pieces 0-1024, 1024-2048 and
						// 2048-2500.
						int dataLenght = outData.length();
						if (dataLenght > 0) {
							int c = dataLenght / PART_SIZE;
							if (dataLenght % PART_SIZE != 0) {
								c++;
							}

							String sOutData = outData.toString();

							for (int i = 0; i < c; i++) {
								if (i < c - 1) {
									os.writeUTF(sOutData.substring(
											i * PART_SIZE, (i + 1) * PART_SIZE));
								} else {
									os.writeUTF(sOutData.substring(i
											* PART_SIZE, dataLenght));
								}
							}

						} else {
							// Empty data still sends one empty string after the four header
							// strings.
							os.writeUTF("");
						}

						try {
							os.close();
						} catch (Exception EIgnore) {
						}

						int responseCode = httpConnection.getResponseCode();
						if (responseCode == HttpURLConnection.HTTP_OK) {
							sent = true;
						} else {
							if (scl != null) {
								scl.onSCLUploadError();
							}
						}

					} catch (Exception E) {
						Log.printException("SyncClient.syncLocationData(3)", E);
						if (scl != null) {
							scl.onSCLExceptionMessage(E, "Http post data");
						}
						if (scl != null) {
							scl.onSCLUploadError();
						}
					}
				}

				if (sent) {
					try {
						if (scl != null) {
							scl.onSCLStartDownload();
						}

						is = new DataInputStream(httpConnection
								.getInputStream());
						// The reply header is the login code, the load code, the unload code, then
						// the session id.
						srvLoggedIn = is.readInt();
						srvLoadedData = is.readInt();
						srvUnloadedData = is.readInt();
						// The session id read has its own catch, so a failure there is logged
						// without a download error and syncSessionId stays 0, which later skips
						// the tabgen phase.
						try {
							syncSessionId = is.readInt();
						} catch (Exception EReadParamsSessionId) {
							Log.printException("SyncClient.syncLocationData(4)", EReadParamsSessionId);
						}

					} catch (Exception E) {

						if (scl != null) {
							scl.onSCLExceptionMessage(E, "Http read data ");
						}
						if (scl != null) {
							scl.onSCLDownloadError();
						}
						Log.printException("SyncClient.syncLocationData(5)", E);
					}

					try {
						// All three codes must be OK before the body is read: an int length, then
						// that many gzip bytes, unpacked and passed to InputReader, which fires
						// the reader callbacks. Otherwise the first failing check in the order
						// login, load, unload picks the callback; defaults left by a failed read
						// match none of them and fall to the download error.
						if (srvLoggedIn == SRV_RET_CODE_LOGIN_OK
								&& srvLoadedData == SRV_RET_CODE_LOADDATA_OK
								&& srvUnloadedData == SRV_RET_CODE_UNLOADATA_OK) {

							int srvDataBytesLenght = is.readInt();
							byte[] compdata = readDataBytes(is, srvDataBytesLenght);
							try {
								is.close();
							} catch (Exception E) {
							}

							byte[] uncompdata = GZipUncompress
									.uncompress(compdata);

							InputReader ir = new InputReader(context,
									vOfTableReceived);
							ir.setInputReaderListener(this);

							ir.loadData(uncompdata);

							// Set only after loadData returns, so an exception while reading or
							// loading leads to another attempt.
							doneOk = true;

						} else if (srvLoggedIn == SRV_RET_CODE_LOGIN_ERROR) {

							if (scl != null)
								scl.onSCLLoginError();

						} else if (srvLoadedData == SRV_RET_CODE_LOADDATA_ERROR) {

							if (scl != null)
								scl.onSCLServerLoadDataError();

						} else if (srvUnloadedData == SRV_RET_CODE_UNLOADDATA_ERROR) {

							if (scl != null)
								scl.onSCLServerUnloadDataError();

						} else {

							if (scl != null)
								scl.onSCLDownloadError();
						}

					} catch (Exception E) {
						Log.printException("SyncClient.syncLocationData(6)", E);
						if (scl != null) {
							scl.onSCLExceptionMessage(E, "Load recived data ");
						}
						if (scl != null) {
							scl.onSCLLoadDataError();
						}
					}
				}

				// Only attempts that got past unloading reach this close; a failed unload never
				// opened a connection.
				closeAndFreeHttpConnection(httpConnection, is, os);

			}

			if (doneOk) {
				break;
			}

		}

		// Tabgen needs a successful attempt with a positive session id, and its result replaces
		// doneOk, so a failed tabgen phase also skips the media upload and reaches onSCLEndSync as
		// false.
		if (syncSessionId > 0 && doneOk)
			if (SYNC_SEPARATE_TABGEN) {
				doneOk  = syncTabGenData(user, password, syncSessionId);
			} 

		if (doneOk) {
			if (SYNC_IMAGE_ANSWERS)
				syncMediaAnswers(user, password);
		}
		
		// Flags and the table list here hold whatever the reader callbacks gathered over all
		// loaded replies, tabgen steps included.
		if (scl != null)
			scl.onSCLEndSync(doneOk, playAlarm, isRequestedToUpdateApp, appDownloadUrl, isInputReaderRecivedDeleteAllCommand, vOfTableReceived, vOfIdqSended);

	}

	/**
	 * Requests steps 1, 2, 3 and so on until a step reports the last one, returning false as soon
	 * as a step fails after its retries. Example: replies 31, 31, 30 run three steps and return
	 * true.
	 */
	private boolean syncTabGenData(String user, String password, int syncSessionId) {

		boolean wellDone = false;

		boolean lastStep = false;
		int step = 0;
		while (!lastStep) {
			step++;
			ReturnSyncTabGenStep retSTGS = syncTabGenDataStep(user, password, syncSessionId, step);

			lastStep = retSTGS.isLastStep();
			wellDone=retSTGS.isDone();
			
			if(!wellDone) {
				break;
			}
				
		}
		return wellDone;
	}
	
	
	/**
	 * Result of one tabgen step: whether the server marked it as the last, and whether its data
	 * was loaded.
	 */
	private class ReturnSyncTabGenStep {
		private boolean lastStep = false;
		private boolean done = false;
		
		public boolean isLastStep() {
			return lastStep;
		}
		public void setLastStep(boolean lastStep) {
			this.lastStep = lastStep;
		}
		public boolean isDone() {
			return done;
		}
		public void setDone(boolean done) {
			this.done = done;
		}
		
	}

	/**
	 * One tabgen step with up to MAX_RETRY_COUNT attempts; the request adds the session id and
	 * step number as ints after the header strings, and the reply is the login code, the tabgen
	 * code, then length and gzip data as in syncData.
	 */
	private ReturnSyncTabGenStep syncTabGenDataStep(String user, String password, int syncSessionId, int step) {

		boolean lastStep = false;
		boolean wellDone = false;

		for (int retryCount = 1; retryCount <= MAX_RETRY_COUNT; retryCount++) {

			boolean connected = false;
			boolean sent = false;

			// Reset each attempt, so the returned pair reflects only the succeeding or the final
			// attempt.
			lastStep = false;
			wellDone = false;

			HttpURLConnection httpConnection = null;
			DataOutputStream os = null;
			DataInputStream is = null;

			try {
				if (scl != null) {
					scl.onSCLStartConnect();
				}
				Log.println("******** SyncTabgenData - Step: " + step + " Retry: " + retryCount + " *********");
				httpConnection = makeAndSetHttpURLConnection(mdcMainSyncUrl);
				connected = true;

			} catch (Exception E) {
				Log.printException("SyncClient.synTabGenData(1)", E);
				if (scl != null) {
					scl.onSCLExceptionMessage(E, "Connection");
				}
				if (scl != null) {
					scl.onSCLConnectError();
				}

			}

			if (connected) {
				try {
					if (scl != null) {
						scl.onSCLStartUpload();
					}

					os = new DataOutputStream(httpConnection.getOutputStream());
					os.writeUTF(CMD_TABGEN + "-" + clientVersion + "-"
							+ SYNC_PROTOCOL_VERSION);
					os.writeUTF(user);
					os.writeUTF(password);
					os.writeInt(syncSessionId);
					os.writeInt(step);

					try {
						os.close();
					} catch (Exception EIgnore) {
					}

					int responseCode = httpConnection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						sent = true;
					} else {
						if (scl != null) {
							scl.onSCLUploadError();
						}
					}

				} catch (Exception E) {
					Log.printException("SyncClient.synTabGenData(2)", E);
					if (scl != null) {
						scl.onSCLExceptionMessage(E, "Http post data");
					}
					if (scl != null) {
						scl.onSCLUploadError();
					}
				}
			}

			if (sent) {

				int srvLoggedIn = -1;
				int srvUnloadedData = 0;

				try {
					if (scl != null) {
						scl.onSCLStartDownload();
					}

					is = new DataInputStream(httpConnection.getInputStream());
					srvLoggedIn = is.readInt();
					srvUnloadedData = is.readInt();

				} catch (Exception E) {

					if (scl != null) {
						scl.onSCLExceptionMessage(E, "Http read data ");
					}
					if (scl != null) {
						scl.onSCLDownloadError();
					}
					Log.printException("SyncClient.synTabGenData(3)", E);
				}

				try {
					if (srvLoggedIn == SRV_RET_CODE_LOGIN_OK
							&& (srvUnloadedData == SRV_RET_CODE_UNLOADTGDATA_OK_LAST
							|| srvUnloadedData == SRV_RET_CODE_UNLOADTGDATA_OK_MORE)) {

						// 30 ends the step sequence; 31 makes syncTabGenData ask for the next
						// step.
						if (srvUnloadedData == SRV_RET_CODE_UNLOADTGDATA_OK_LAST) {
							lastStep = true;
						}

						int srvDataBytesLenght = is.readInt();
						byte[] compdata = readDataBytes(is, srvDataBytesLenght);
						try {
							is.close();
						} catch (Exception E) {
						}

						byte[] uncompdata = GZipUncompress
								.uncompress(compdata);

						InputReader ir = new InputReader(context,
								vOfTableReceived);
						ir.setInputReaderListener(this);

						ir.loadData(uncompdata);

						wellDone = true;
						// Success leaves the retry loop at once, without further attempts.
						break;

					} else {
						if (srvLoggedIn == SRV_RET_CODE_LOGIN_ERROR) {
							if (scl != null)
								scl.onSCLLoginError();

						} else if (srvUnloadedData == SRV_RET_CODE_UNLOADDATA_ERROR) {

							if (scl != null)
								scl.onSCLServerUnloadDataError();

						} else {
							if (scl != null)
								scl.onSCLDownloadError();
						}
					}

				} catch (Exception E) {
					// On the final attempt a load failure clears lastStep, so the step comes back
					// as neither done nor last.
					if (retryCount == MAX_RETRY_COUNT) {
						lastStep = false;
					}
					Log.printException("SyncClient.synTabGenData(4)", E);
					if (scl != null) {
						scl.onSCLExceptionMessage(E, "Load recived data ");
					}
					if (scl != null) {
						scl.onSCLLoadDataError();
					}
				}

			}

			// Releases this attempt's connection before the next attempt opens a new one.
			closeAndFreeHttpConnection(httpConnection, is, os);
		}

		ReturnSyncTabGenStep retSTGS = new ReturnSyncTabGenStep();
		retSTGS.setLastStep(lastStep);
		retSTGS.setDone(wellDone);

		return retSTGS;

	}

    /**
     * Uploads each pending file record in turn and deletes a record once its file is reported
     * sent; a failed file keeps its record for a later sync. Any exception ends the loop and is
     * only logged.
     */
    private boolean syncMediaAnswers(String user, String password) {

		boolean ret = true;
		try {
			DAOFileToSend daoFileToSend = AppDb.getInstance().getDAOFactory().getDAOFileToSend();
			Vector vOfFileToSend = daoFileToSend.getModifiedRecord();
			
			int imgToSendCount = vOfFileToSend.size();
			for (int i = 0; i < imgToSendCount; i++) {
				FileToSend phts = (FileToSend)vOfFileToSend.elementAt(i);
                // mediaCount is 1-based for the progress text: the third of five files shows 3 of
                // 5.
                mediaCount = i+1;
                mediaTot = imgToSendCount;
				boolean sent = sendFile(phts);
				if(sent) {
					daoFileToSend.deleteRecord(phts);
				}
			}
			
		} catch (Exception E) {
			Log.printException("SyncClient.syncMediaAnswers",E);
		}
		return ret;
	}

	/**
	 * Reads the whole file into memory and sends it in segments with HttpSplitMultipartRequest,
	 * passing server credentials and the record ids as form parameters.
	 */
	private boolean sendFile(FileToSend phts) {

		boolean ret = false;
		
		String url = mdcMediaSyncUrl;

		try {

			// The parameter is in kilobytes; 0 falls back to 30, giving segments of 30 * 1024 =
			// 30720 bytes.
			int segmentFileSizeBytes = AppParams.getInstance().getIntValue("mediasegmentfilesizekb");
			if(segmentFileSizeBytes == 0) {
				segmentFileSizeBytes = 30;
			}
			segmentFileSizeBytes = segmentFileSizeBytes * 1024;
			
			String sendFileName = phts.getFilePath();
			
			File sendFile = null;
			
			// File type 2: external path, file type 1: app internal files dir
			if(phts.getFileType() == 2) {
				sendFile = new File(sendFileName);
			}else if(phts.getFileType() == 1) {
				sendFile = new File(context.getFilesDir().getAbsolutePath(), sendFileName);
			}

			if (sendFile.exists()) {

				FileInputStream fis = new FileInputStream(sendFile);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] b = new byte[512];
				int dataByteReaded = 0;
				// read returns -1 at end of file; the loop also stops on a 0-byte read.
				while ((dataByteReaded = fis.read(b)) > 0) {
					baos.write(b, 0, dataByteReaded);
				}
				byte[] imgData = baos.toByteArray();
				fis.close();
				baos.close();
				
		        if (scl != null) {
		            scl.onSCLUploadPhoto(sendFileName);
		        }
		        
		        Hashtable params = new Hashtable();    
		        
		        int idq = phts.getIdq();
			    int idgr = phts.getIdgr();
			    int idd = phts.getIdd();
			    
				// Credentials come from AppParams, not from the user and password that syncData
				// received.
				params.put("useParam", AppParams.getInstance().getStringValue("serveruser"));    
				params.put("pwdParam", AppParams.getInstance().getStringValue("serverpwd"));    
				params.put("idqParam", String.valueOf(idq)); 					
				params.put("idgrParam", String.valueOf(idgr)); 	
				params.put("iddParam", String.valueOf(idd)); 	

				HttpSplitMultipartRequest req = new HttpSplitMultipartRequest(imgData, sendFile.getName(), url, "image/jpeg",params,segmentFileSizeBytes);
				// Segment progress of this upload arrives through onSendProgress.
				req.setHttpSplitMultipartRequestListener(this);
				ret = req.send();
				// Only internal files (type 1) are removed after a successful send; external files
				// stay on disk.
				if(ret && phts.getFileType() == 1){
					context.deleteFile(sendFileName);
				}
				return ret;
			} else {
				// Missing file: report it as sent so its record gets removed
				ret = true;
			}

		} catch (Exception E) {
			Log.printException("SyncClient.sendFile", E);
		}
		return ret;
	}

	/**
	 * Set before calling the matching operation; until then that operation runs without callbacks.
	 */
	public void setSyncClientListener(SyncClientListener scl) {
		this.scl = scl;
	}

	public void setSyncClientLoginListener(SyncClientLoginListener scll) {
		this.scll = scll;
	}

	public void setSyncClientCmRegisterListener(SyncClientCmRegisterListener sclr) {
		this.sclr = sclr;
	}

	// ----------------------------------------------------------------------\\
	//    InputReaderListener  (Sync - Load unloaded data ...)               \\
	// ----------------------------------------------------------------------//
	/**
	 * Notify the listener for a process to Input record
	 * @param tableName String
	 * @param recNum int
	 */
	public void onProcessInputRecord(String tableName, int recNum) {
		// Forwards each loaded record to the sync listener as load progress.
		if (scl != null)
			scl.onSCLLoadData(tableName, recNum);
	}

	// -------------------------------------------------------------------------\\
	//      OutputWriterListener  (Sync - Unload data to send ...)              \\
	// -------------------------------------------------------------------------//
	/**
	 * Notify the listener for a process to write on output record
	 * @param tableName String
	 * @param recNum int
	 */
	public void onProcessOutRecord(String tableName, int recNum) {
		// Forwards each unloaded record to the sync listener as unload progress.
		if (scl != null)
			scl.onSCLUnloadData(tableName, recNum);
	}
  
	/**
	  * Notify the listener for a process to write ended on output record
	  * @param vOfIdqSended Vector
	 */
	public void onEndProcessOutRecord(Vector<Integer> vOfIdqSended) {
		// Replaces the vector outright, so onSCLEndSync receives the ids from the most recent
		// unload.
		this.vOfIdqSended = vOfIdqSended;
	}

	public void onStartProcessInputData() {
		if (scl != null)
			scl.onSCLStartLoadData();
    }
  
    /**
     * Latches true on the first delete-all command and is not reset anywhere in this class.
     */
    public void onDeleteAllCommand() {
        if(!isInputReaderRecivedDeleteAllCommand) {
        	isInputReaderRecivedDeleteAllCommand = true;
        }
    }
	  
  /**
   * Notify the listener for a process to read input ended
   * @param playAlarm boolean
   * @param isRequestedToUpdateApp boolean
   * @param appDownloadUrl String
   * @param vOfTableReceived Vector
   */
  public void onEndProcessInputData(boolean playAlarm, boolean isRequestedToUpdateApp, String appDownloadUrl, Vector<String> vOfTableReceived) {
    	
	  // Each flag is latched: once any loaded reply, tabgen steps included, sets it true, later
	  // replies cannot clear it. The URL is replaced only while the stored one is still empty.
	  if (!this.playAlarm) {
          this.playAlarm = playAlarm;
      }
      if (!this.isRequestedToUpdateApp) {
          this.isRequestedToUpdateApp = isRequestedToUpdateApp;
      }
	  if (this.appDownloadUrl.length() == 0) {
          this.appDownloadUrl = appDownloadUrl;
      }
	  if (this.vOfTableReceived==null) {
          this.vOfTableReceived = vOfTableReceived;
      }
  }

	// -------------------------------------------------------------------------\\
	//      Sync Media Answers                                                  \\
	// -------------------------------------------------------------------------//

	@Override
	public void onSendProgress( String fileName, int bytesWyted,int bytesTo) {
		if (scl != null) {
			// Builds a three-line progress text: file name, bytes written of the total, then the
			// media position. Example: "a.jpg", "4096 di 30720 bytes.", "immagine 2 di 5".
			scl.onSCLUploadPhoto(fileName + "\n" +bytesWyted+" di "+bytesTo+" bytes." + "\n" + "immagine "+mediaCount + " di " + mediaTot);
		}
	}

}
