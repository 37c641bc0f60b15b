/*
 * Callbacks for registering an id with the server: start, connect, upload and download steps,
 * their errors, exceptions with a source label, and whether registration succeeded.
 */
package com.belsaro.mdc.android.sync;

interface SyncClientCmRegisterListener
{
	public abstract void onSCLRConnectError();
	public abstract void onSCLREndSync(boolean bCmIdRegistered);
	public abstract void onSCLRExceptionMessage(Exception E, String sFrom);
	public abstract void onSCLRRegisterError();
	public abstract void onSCLRStartConnect();
	public abstract void onSCLRStartDownload();
	public abstract void onSCLRStartSync();
	public abstract void onSCLRStartUpload();
	public abstract void onSCLRDownloadError();
	public abstract void onSCLRUploadError();
}
