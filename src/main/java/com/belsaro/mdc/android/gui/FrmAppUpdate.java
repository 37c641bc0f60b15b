/*
 * Downloads an application package from a URL passed in the launching intent and hands the file to
 * the system installer. onCreate reads the URL, shows a progress dialog the user cannot cancel,
 * and then starts a background DownloadApp thread that writes the file into the app's private
 * storage. The thread never touches views directly. Instead it posts progress, done or error
 * messages to a Handler created in the constructor, which updates the progress bar, dismisses the
 * dialog and finishes the activity, and on success also launches the install intent.
 */
package com.belsaro.mdc.android.gui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.gui.smc.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FrmAppUpdate extends FrmModel {

	/**
	 * Intent extra key under which the download URL is passed; onCreate reads it into apkUrl.
	 */
	public static final String KEY_EXTRA_APP_DOWNOAD_URL = "appdownloadurl";

	/**
	 * Message codes the download thread sends to the handler.
	 */
	private static final int HANDLE_MSG_PROGRESS = 1;
	private static final int HANDLE_MSG_DONE = 2;
	private static final int HANDLE_MSG_ERROR = 3;
    private static final String ANDROID_PACKAGE = "application/vnd.android.package-archive";
	/**
	 * One file name is used both by openFileOutput when writing and by installUpdateAppApk when
	 * reading from getFilesDir, so both sides must agree on it.
	 */
	private static final String APK_FILE_NAME = "mdc.apk";

	private Dialog progressDialog;
	private ProgressBar prg = null;
	private TextView lbl = null;
	private String apkUrl = null;

	private Handler handler = null;
	/**
	 * Activity reference the handler uses to finish the screen.
	 */
	private FrmAppUpdate me = this;

	@SuppressLint("HandlerLeak")
	public FrmAppUpdate(){
		super();

		Log.println("Created FrmAppUpdate");

		// The Handler attaches to the looper of the thread building the activity, which is the
		// main thread, so its callbacks may update the dialog and progress bar.
		// HANDLE_MSG_PROGRESS carries the percentage as an Integer in msg.obj.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case HANDLE_MSG_PROGRESS : {
						int progress = (Integer)msg.obj;
			        	if( prg != null ){ prg.setProgress(progress); }
			            break;

					} case HANDLE_MSG_DONE : {
				        // On success the dialog closes, the screen finishes and the downloaded
				        // file is handed to the installer; on error the same steps run without the
				        // install.
				        if( progressDialog.isShowing() ){
							progressDialog.dismiss();
						}                       
						if( me != null ){ me.finish(); }
						installUpdateAppApk();
			            break;
						
					} case HANDLE_MSG_ERROR : {
				        if( progressDialog.isShowing() ){
							progressDialog.dismiss();
						}                       
						if( me != null ){ me.finish(); }
			            break;

					}
				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		Intent intent = getIntent(); 
		// The URL is read as a String from the launching intent's extras.
		apkUrl = (String) intent.getExtras().get(KEY_EXTRA_APP_DOWNOAD_URL);

        // show download message
        showProgressDialog();

        // start download app
        DownloadApp da = new DownloadApp();
        da.start();	 

	}
	
	@Override
	protected boolean isAutoSyncForm() {
		return false; 
	}
	
	@Override
	public void onPositiveDialogButtonClick(int id, String inputValue) {
	}

	@Override
	public void onNegativeDialogButtonClick(int id) {
	}

	@SuppressLint("InflateParams")
	private void showProgressDialog(){
        // Keeps the label and progress bar in fields so the handler can update them later; the bar
        // starts at 0.
        View progressEntryView = ( (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE) ).inflate(R.layout.dialog_progress_appupdate, null);

		lbl  = (TextView) progressEntryView.findViewById(R.id.lblValue);
		lbl.setText(getString(R.string.downloadAppUpd)+" \""+APK_FILE_NAME+"\"");
		prg = (ProgressBar) progressEntryView.findViewById(R.id.progressValue);
		prg.setProgress(0);

		try {
			CustomDialogBuilder builder = new CustomDialogBuilder(this); 
			
	        int divider_color = AppGuiCustomization.getInstance().getActionBarColor();
	        builder.setDividerColor(divider_color);
	        builder.setTitle(getString(R.string.appName));
			builder.setView(progressEntryView);
			// With cancel disabled, the user cannot close the dialog while the download runs; only
			// the handler dismisses it.
			builder.setCancelable(false);
			progressDialog = builder.show();

		} catch (Exception e) {
			Log.printException(this, e);
		}
	}	
	
	/**
	 * Runs a blocking GET on a fresh DefaultHttpClient; an IOException is printed and the method
	 * returns null, so callers must check the result.
	 */
	public static HttpResponse doHttpGet(String reqUrl){
	    HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(reqUrl);

		HttpResponse response = null;
		try {
		    response = httpclient.execute(httpGet);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
		return response;
	}
	
	/**
	 * ACTION_VIEW with the package-archive MIME type makes the system route the file to its
	 * package installer; FLAG_ACTIVITY_NEW_TASK starts the installer in its own task.
	 */
	private void installUpdateAppApk(){
		String fileName = getFilesDir().getAbsolutePath()+"/"+APK_FILE_NAME;
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setDataAndType(Uri.fromFile(new File(fileName)), ANDROID_PACKAGE);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	}

	@SuppressLint({ "WorldReadableFiles" })
	private class DownloadApp extends Thread {
		public DownloadApp(){ }

		@Override
		public void run() {
			long start = System.currentTimeMillis();
			try{
			    URL url = new URL(apkUrl);
			    HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
	        	// getContentLength returns -1 when the server sends no length, and in that case no
	        	// progress messages are posted.
	        	double fileSize = urlConnection.getContentLength(); 
	        	// try create file
	        	FileOutputStream fos = null;
	        	InputStream in = null;
	        	try {
		        	double total = 0;
					fos = openFileOutput(APK_FILE_NAME, Context.MODE_PRIVATE);
				    in = new BufferedInputStream(urlConnection.getInputStream());
				    byte[] buffer = new byte[1024];
        			int bufferLength = 0;
			        while ( (bufferLength = in.read(buffer)) > 0 ) {
			        	fos.write(buffer, 0, bufferLength);
			        	total += bufferLength;

			        	if (fileSize > 0) {
			        		// Example: after 512000 of 1024000 bytes, 512000/1024000*100 gives 50.
			        		int percDownloaded = (int) (total/(float)fileSize*100.0);
							Message messageProgress = handler.obtainMessage(HANDLE_MSG_PROGRESS, percDownloaded);
							handler.sendMessage(messageProgress);
			        	}
			        }
			        fos.close();
					
					Message messageDone = handler.obtainMessage(HANDLE_MSG_DONE);
					handler.sendMessage(messageDone);
					// Returning here still runs the inner finally, which closes the streams and
					// disconnects, and then the outer finally, which logs the elapsed time.
					return;
				} catch (Exception e) {
			    	Log.printException(this, e);
					Message messageError = handler.obtainMessage(HANDLE_MSG_ERROR);
					handler.sendMessage(messageError);
				} finally {
					if (in != null) { try { in.close(); } catch (IOException ignored) { } }
					if (fos != null) { try { fos.close(); } catch (IOException ignored) { } }
					urlConnection.disconnect();
				}
				
			} catch (Exception e) {
		    	Log.printException(this, e);
				Message messageError = handler.obtainMessage(HANDLE_MSG_ERROR);
				handler.sendMessage(messageError);
				return;
				
			} finally {
				long elapsed = System.currentTimeMillis() - start;
				Log.println("update check finished in "+elapsed+"ms");
			}
		}
	}
	
}
