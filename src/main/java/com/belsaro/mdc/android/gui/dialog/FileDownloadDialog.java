package com.belsaro.mdc.android.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.FileNameUtils;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.smc.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Shows a non-cancelable progress dialog while an AsyncTask copies fileUrl into the public
 * download folder, then reports the outcome to the listener.
 */
public class FileDownloadDialog {

	/**
	 * Automatically add to global root download folder  
	 */
	private static final String DOCUMENT_SUB_FOLDER_NAME = "doc";

	/** Parent context */
	private Context context = null;

	/** File url to download */
	private String fileUrl = "";

	/** Async task to download file */
	private DownloadFileAsync downloadFileAsync = null;

	/** Progress dialog to show download progress bar */
	private Dialog progressDialog = null;

	/** Progress bar */
	private ProgressBar prg = null;

	/** Label to show file name */
	private TextView lbl = null;

	private FileDownloadDialogListener fddl = null;

	private String fileName = "";

	private String completeFolderName = "";

	private String completeFileName = "";
	
	
	/**
	 * @param context
	 * @param fileUrl
	 * @param relativeFileUrl true if fileUrl is relative to MDC Server Url
	 */
	public FileDownloadDialog(Context context, String fileUrl, boolean relativeFileUrl){
		this.context = context;

 		this.fileUrl = fileUrl;
 		
 		// If relativeFileUrl is true then concatenate BaseUrl + 'resources/' +
 		// fileUrl
 		if(relativeFileUrl){

 			String serverUrl = AppParams.getInstance().getStringValue("serverurl");
			// Keeps everything up to and including the last '/', so "a/b/sync" gives "a/b/"; with
			// no '/' at all the base is empty.
			String baseUrl = serverUrl.substring(0, serverUrl.lastIndexOf('/') + 1);
			
 			this.fileUrl = baseUrl + "resources/" + fileUrl;
 		}

		// Get file name after the last '/'
		fileName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);

		// Create local folder
		if (relativeFileUrl) {
			completeFolderName = AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME;
			// A relative fileUrl keeps its own subfolders, so "img/x.png" becomes root +
			// "/img/x.png"; only the name after the last '/' is shown to the user.
			completeFileName = completeFolderName + "/" + fileUrl;
		} else {
			// An absolute URL keeps only its last segment and always lands in the "doc" subfolder.
			completeFolderName = AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME + "/" + DOCUMENT_SUB_FOLDER_NAME;
			completeFileName = completeFolderName + "/" + fileName;
		}
		File localFolder = new File(FileNameUtils.getFullPath(completeFileName));

		// Folders are created only when their canonical path stays inside the download folder, so
		// a relative fileUrl containing ".." cannot create directories elsewhere.
		if(!localFolder.exists() && isInsideFolder(localFolder, completeFolderName)) localFolder.mkdirs();

		Log.println("remote FileName : " + fileUrl);
		Log.println("local FileName : " + fileName);
		Log.println("completeFileName : " + completeFileName);
	}


	public void setFileDownloadDialogListener(FileDownloadDialogListener fddl){
		this.fddl = fddl;
	}


	/**
	 * Check that a file or folder lies within the given folder
	 * @param file the file to check
	 * @param folderName the containing folder
	 * @return true if file is the folder itself or lies below it
	 */
	private static boolean isInsideFolder(File file, String folderName){
		try {
			String base = new File(folderName).getCanonicalPath();
			String path = file.getCanonicalPath();
			// The trailing separator stops a sibling such as "/x/doc2" from counting as inside
			// "/x/doc".
			String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(basePrefix);
		}
		catch (IOException e) {
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}


	/**
	 * Start download from a web resource
	 * @param checkIfAlreadyExist If checkIfalreadyExist is true and the file already exist then the fddl.onFileDownloadAlreadyExist(file) is called. If result == true proceed to download file.
	 */
	public void startDownload(boolean checkIfAlreadyExist){

		boolean procedeToDownload = true;

		if(checkIfAlreadyExist){
			File localFile = new File(completeFileName);

			if(localFile.exists()){
				// Without a listener an existing file is fetched again, though doInBackground
				// still skips it when the sizes match.
				if(fddl != null) procedeToDownload = fddl.onFileDownloadAlreadyExist(localFile);
			}
		}

		if(procedeToDownload){
			// The dialog must exist before the task starts, because setProgress ignores updates
			// while no dialog is showing.
			showProgressDialog();
			downloadFileAsync = new DownloadFileAsync();
			downloadFileAsync.execute(new Void[]{});
		}
	}
	
	
	/**
	 * Stop to download from a web resource
	 */
	public void stopDownload(){
	
		// Also called from onPostExecute to close the dialog; cancelling a finished task has no
		// effect.
		if(downloadFileAsync != null) downloadFileAsync.cancel(true);

		try{
			if (progressDialog!= null){
				progressDialog.cancel();
				progressDialog.dismiss(); 
	 		}
		}
 		catch (Exception E){
 			// Errors are only logged because this runs from a button handler and from
 			// onPostExecute.
 			Log.printException(this, E);
 		}		
	}


	
	
	/**
	 * Set the download progress bar percentage
	 * @param p the download percentage (0 - 100)
	 */
	private void setProgress(int p){

		try{
 			// Progress is dropped if the dialog was never shown or is already closed.
 			if (progressDialog != null && progressDialog.isShowing()){

  				if(prg!=null) prg.setProgress(p);
   			}
		}
 		catch (Exception E){
 			Log.printException(this, E);
 		}

	}


	
	
	/**
	 * Show progress dialog for file download. 
	 */
 	private void showProgressDialog(){
     	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

 		View progressEntryView = inflater.inflate(R.layout.dialog_progress_appupdate, null);

 		// TextView
 		lbl = (TextView) progressEntryView.findViewById(R.id.lblValue);
 		lbl.setText(context.getString(R.string.downloadof) + " " + fileName);

 		// ProgressBar
 		prg = (ProgressBar) progressEntryView.findViewById(R.id.progressValue);
 		prg.setProgress(0);

		String sTitle = "";
		try {
	 		AppGuiCustomization vc = AppGuiCustomization.getInstance();
			sTitle = vc.getActionBarTitle();
		} catch (Exception e) {
		}
		

		try {

			CustomDialogBuilder ddb = new CustomDialogBuilder(context);
			ddb.setDividerColor(AppGuiCustomization.getInstance().getActionBarColor());
			ddb.setTitle(sTitle);
			ddb.setView(progressEntryView);
			// The back key cannot close the dialog; only the Cancel button does, and it also
			// cancels the task.
			ddb.setCancelable(false);

			// Set Cancel Button
			ddb.setNegativeButton(context.getString(com.belsaro.android.lib.R.string.cancel), 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog , int idOnClick){

					FileDownloadDialog.this.stopDownload();

					//Close dialog 
					dialog.cancel(); 
					dialog.dismiss(); 
				}			
			});


			// If building or showing fails, progressDialog stays null and later progress and stop
			// calls do nothing.
			progressDialog = ddb.show();

 		}
 		catch (Exception E){
 			Log.printException(this, E);
 		}

	}

 	

	
	/**
	 * Async task to download file
	 */
	private class DownloadFileAsync extends AsyncTask<Void, Integer, Void> {

		/**
		 * Tells onPostExecute whether to report a folder error or a download error.
		 */
		private boolean downloadfolderCreated = false;

		private boolean downloadOk = false;

		private File mdcDownloadFolder = null;

		private File localFile = null;


		@Override
		protected void onPreExecute(){
			super.onPreExecute();

			mdcDownloadFolder = new File(completeFolderName);

			localFile = new File(completeFileName);
		}


		@Override
		protected Void doInBackground(Void... params){

			boolean procedeToDownload = true;

			try{
				mdcDownloadFolder.mkdirs();
				downloadfolderCreated = true;
			}
			catch (Exception EFolder){
				Log.printException(this, EFolder);
				procedeToDownload = false;
			}


			if(procedeToDownload){

				InputStream input = null;
 				OutputStream output = null;

 				boolean downloadRequired = true;

				try {	
					// Checked before any connection is opened, so a path outside the folder fails
					// as a download error and nothing is written.
					if(!isInsideFolder(localFile, completeFolderName)) {
						throw new IOException("Local file outside download folder: " + completeFileName);
					}

					URL url = new URL(fileUrl);
					URLConnection connection = url.openConnection();
					connection.connect();

					// Get file size 
					int remoteLenght = connection.getContentLength();

 					// Equal size counts as the same file; content is not compared.
 					if(localFile.exists()) {

 						// Get the size of the local file
						long localLenght = localFile.length();
						Log.println("localLenght " + localLenght + "  remoteLenght " + remoteLenght);

						// If they have the same lenght then skip download
						if (localLenght == remoteLenght) downloadRequired = false;
	  				}

					if(downloadRequired){

 						// Download remote file and write on local file
						input = new BufferedInputStream(url.openStream());
						// Save on public storage
						output = new FileOutputStream(localFile);

						// Write local file
						byte data[] = new byte[1024];
						long total = 0;
						int count;
						while( (count = input.read(data)) != -1){

							// After cancel(true) the loop stops and the partial file stays on
							// disk; AsyncTask calls onCancelled instead of onPostExecute, so the
							// listener gets no callback.
							if(isCancelled()) break;

							// Update progress bar
							total += count;
							// Example: 51200 of 102400 bytes gives 50; total * 100 is computed as
							// a long.
							if (remoteLenght > 0) publishProgress((int) ((total * 100) / remoteLenght));

							// Update local file 
							output.write(data, 0, count);
						}
					}
					else  publishProgress(new Integer[]{100});

					// Also reached when the download was skipped because the sizes matched.
					downloadOk = true;
				}
				catch (Exception e) { 
					Log.printException(this, e);
				} 

				// Close
				try {output.flush();} catch(Exception e){}
				try {output.close();} catch(Exception e){}
				try {input.close();}  catch(Exception e){}
			}

			return null;
		}


		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread, so the progress bar can be updated here.
			setProgress(progress[0]);
		}


		@Override
		protected void onPostExecute(Void params){

			// Stop download. Close waiting dialog
			FileDownloadDialog.this.stopDownload();

			if(downloadOk){
				if(fddl != null) fddl.onFileDownloadCompleted(localFile);
			}
			else {
				if (!downloadfolderCreated){
					if(fddl != null) fddl.onFileDownloadCreateFolderError(mdcDownloadFolder);
	 			}
				else {
					if(fddl != null) fddl.onFileDownloadError(fileUrl, localFile);
	 			}
  			}

		}
	}


}
