package com.belsaro.mdc.android.gui.dialog;

import java.io.File;

/**
 * Listener for file download interaction
 *
 */
public interface FileDownloadDialogListener {

	/**
	 * Called when the file is already downloaded.
	 * @param localFile The local downloaded file
	 * @return true if you want to proceed to download file
	 */
	public boolean onFileDownloadAlreadyExist(File localFile);

	/**
	 * Called when download process is completed with success
	 * @param localFile the downloaded file
	 */
	public void onFileDownloadCompleted(File localFile);

	/**
	 * An error occurred when trying to create download folder
	 * @param localFolder The folder where files were downloaded
	 */
	public void onFileDownloadCreateFolderError(File localFolder);

	/**
	 * An error occurred when download process starts
	 * @param remoteUrl The remote fileUrl used to download file
	 * @param localFile The destination file
	 */
	public void onFileDownloadError(String remoteUrl, File localFile);

}
