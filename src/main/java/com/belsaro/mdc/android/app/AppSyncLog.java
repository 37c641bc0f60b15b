/*
 * Keeps a text file of sync results in the app's private storage, one entry per line. addSyncLog
 * turns a LogSync into a "||"-separated line and appends it through writeLog. getLogs reads every
 * line back into LogSync objects, newest first, and getHtmlLogLines renders those as HTML. A read
 * that finds MAX_LOG_COUNT or more lines deletes the file after returning them, so the log
 * restarts empty.
 */
package com.belsaro.mdc.android.app;

import android.content.Context;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.android.lib.util.StringTokenizer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Vector;

public class AppSyncLog {
	
	private static final String LOG_SYNC_FILENAME = "mdclogsync.log";
	/**
	 * Checked only in getLogs after a full read; writes never trim the file.
	 */
	private static final int MAX_LOG_COUNT = 2000;
	private static AppSyncLog me = null;
	
	private AppSyncLog() {
		_init(true);
	}
	private void _init(boolean isNewInstance) {
		Log.println("LogSyncUtil - " + (isNewInstance ? "Created" : "Initialized") + " succesfuly.");
	}
	
	public static AppSyncLog getInstance() {
		if (me == null) me = new AppSyncLog();
		return me;
	}
	
	public void addSyncLog(LogSync log) {
		writeLog(log.toString());
	}
	public Vector<String> getHtmlLogLines() {
		Vector<String> vRet = new Vector<String>();
		Vector<LogSync> vLogs = getLogs();
		for (int i=0, s=vLogs.size(); i<s; i++) {
			vRet.add(vLogs.get(i).toHtmlString());
		}
		return vRet;
	}
	/**
	 * insertElementAt(0) reverses file order, so lines A, B, C come back as [C, B, A]. If the file
	 * is missing, the error is logged and an empty list is returned.
	 */
	public Vector<LogSync> getLogs() {
		Vector<LogSync> vRet = new Vector<LogSync>();
		FileInputStream fIn = null;
		BufferedReader br = null;
		try {
			fIn = App.getInstance().openFileInput(LOG_SYNC_FILENAME);
			br = new BufferedReader(new InputStreamReader(fIn));
			String strLine = null;
			while ((strLine = br.readLine()) != null) {
				vRet.insertElementAt(new LogSync(strLine), 0);
			}
		}
		catch (Exception E) {
			Log.printException(this, E);
		}
		finally {
			try {
				br.close();
				fIn.close();
			}
			catch(Exception E) {}
		}
		// With 2000 lines read, the file is deleted, yet the caller still gets all 2000 entries;
		// the next write starts a new file.
		if (vRet.size() >= MAX_LOG_COUNT) clear();
		return vRet;
	}
	public void clear() {
		try {
			App.getInstance().deleteFile(LOG_SYNC_FILENAME);
		} catch (Exception E) {Log.printException(this, E);}
	}
	private void writeLog(String data) {
		FileOutputStream fOut = null;
		OutputStreamWriter osw = null;
		try {
			// MODE_APPEND adds each entry after the existing ones rather than replacing the file.
			fOut = App.getInstance().openFileOutput(LOG_SYNC_FILENAME, Context.MODE_PRIVATE | Context.MODE_APPEND);
			osw  = new OutputStreamWriter(fOut);
			osw.write(data);
			osw.flush();
		}
		catch (Exception E) {
			Log.printException(this, E);
		}
		finally {
			try {
				osw.close();
				fOut.close();
			} catch (Exception E) {}
		}
	}
	
	public class LogSync {
		
		private static final String FIELD_DELIMITER = "||";
		
		private boolean syncDone;
		private String  message;
		private String  error;
		private Date    dateTime;
		private String  sDateTime;
	
		/**
		 * Reads the fields in the order toString writes them, and any flag number above zero
		 * counts as done. Only sDateTime is set here, never dateTime.
		 */
		public LogSync(String line) {
			StringTokenizer stk = new StringTokenizer(line, FIELD_DELIMITER);
			this.sDateTime = stk.getString(1);
			this.syncDone  = NumberUtil.convertStringToInteger(stk.getString(2)) > 0;
			this.message   = stk.getString(3);
			this.error     = stk.getString(4);
		}
		public LogSync(boolean isSyncDone, String syncMsg, String syncError) {
			this.dateTime = new Date();
			this.syncDone = isSyncDone;
			this.message = syncMsg;
			this.error = syncError;
		}
		
		public String getStringDateTime() {
			return this.sDateTime;
		}
		public boolean isSyncDone() {
			return syncDone;
		}
		public String getMessage() {
			return message;
		}
		public String getError() {
			return error;
		}
		/**
		 * Produces one line such as date time||1||message||error plus a newline, so each entry
		 * takes exactly one line of the file.
		 */
		public String toString() {
			String sRet = "";
			String date = AppDateTime.convertDateToString(dateTime, 2);
			String time = AppDateTime.convetTimeToString(dateTime, 20);
			sRet += date + " " + time + FIELD_DELIMITER;
			sRet += (syncDone ? "1" : "0") + FIELD_DELIMITER;
			sRet += message + FIELD_DELIMITER;
			sRet += error + "\n";
			return sRet;
		}
		/**
		 * Relies on sDateTime, which only the line-parsing constructor fills; failed syncs show in
		 * red and done ones in black.
		 */
		public String toHtmlString() {
			String sRet = "";
			sRet += "<font color=\"" + ((syncDone) ? "black" : "red") + "\">";
			sRet += "<b>" + sDateTime + "</b>";
			sRet += "&nbsp;" + message;
			sRet += "&nbsp;" + error;
			sRet += "</font><br/><br/>";
			return sRet;
		}
	}
}
