/*
 * Callbacks for a full data sync: start, connect, upload and download, unloading and loading of
 * local data with per-record progress by table, and photo uploads. Error and exception reports
 * come with a source label. The end callback carries the login, send and receive flags, server
 * message, new-data flag, table names and idq values.
 */
package com.belsaro.mdc.android.sync;

import java.util.Vector;

interface SyncClientListener 
{
	public abstract void onSCLConnectError();
	public abstract void onSCLDownloadError();
	public abstract void onSCLEndSync(boolean bLoggedIn, boolean bDataSended, boolean bDataReceived, String sServerMessage, boolean serverHasNewData, Vector<String> vTables, Vector<Integer> vOfIdq);
	public abstract void onSCLExceptionMessage(Exception E, String sFrom);
	public abstract void onSCLLoadData(String sTableName, int iRecord);
	public abstract void onSCLLoadDataError();
	public abstract void onSCLLoginError();
	public abstract void onSCLServerLoadDataError();
	public abstract void onSCLServerUnloadDataError();
	public abstract void onSCLStartConnect();
	public abstract void onSCLStartDownload();
	public abstract void onSCLStartLoadData();
	public abstract void onSCLStartSync();
	public abstract void onSCLStartUnloadData();
	public abstract void onSCLStartUpload();
	public abstract void onSCLUnloadData(String sTableName, int iRecord);
	public abstract void onSCLUnloadDataError();
	public abstract void onSCLUploadError();
	public abstract void onSCLUploadPhoto(String sFileName);
}
