/*
 * Callbacks for a login run: start, connect, upload and download steps, their errors, login
 * failure, exceptions with a source label, and whether the user ended logged in.
 */
package com.belsaro.mdc.android.sync;

interface SyncClientLoginListener
{
	public abstract void onSCLLConnectError();
	public abstract void onSCLLDownloadError();
	public abstract void onSCLLEndSync(boolean bLoggedIn);
	public abstract void onSCLLExceptionMessage(Exception E, String sFrom);
	public abstract void onSCLLLoginError();
	public abstract void onSCLLStartConnect();
	public abstract void onSCLLStartDownload();
	public abstract void onSCLLStartSync();
	public abstract void onSCLLStartUpload();
	public abstract void onSCLLUploadError();
}
