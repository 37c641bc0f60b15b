/*
 * Shows a single, non-cancelable sync progress dialog that mirrors AppSyncProcess messages and
 * closes itself when syncing stops. The one instance comes from getInstance(). show() registers it
 * as a sync listener, builds the dialog only when none is showing, and starts a monitor thread.
 * Listener callbacks post to mMessageSyncHandler, which updates the text view and, at the end of a
 * sync, also shows a toast. The monitor thread polls isSyncNow() every second and, after two polls
 * that find no sync running, posts to a handler that calls dismiss().
 */
package com.belsaro.mdc.android.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.sync.SyncProcessListener;

public class SyncDialog implements SyncProcessListener {

	/**
	 * Poll interval of the monitor thread, in milliseconds.
	 */
	private final static int SYNC_MONITOR_THREAD_EVERY_MS = 1000;
	private final static int MSG_WHAT_SYNCMESSAGE = 1;
	private final static int MSG_WHAT_SYNCMESSAGE_END = 2;
	

	/**
	 * Created lazily by getInstance().
	 */
	private static SyncDialog me = null;
	private Context mContext;
	private LayoutInflater mInflater = null;
	/**
	 * Built in the private constructor, so it binds to the Looper of the thread that first calls
	 * getInstance().
	 */
	private Handler mMessageSyncHandler = null;
	private TerminateFrmShowSyncProgressThread smt = null;
	/**
	 * Guards show() against building a second dialog while one is open.
	 */
	private boolean isShow = false;
	private AlertDialog mDialog = null;
	private TextView txtSyncMessage = null;
	
	
	/**
	 * Constructor
	 */
	private SyncDialog() { 
	
	    // singleton constructor
		
		mMessageSyncHandler = new Handler() {
			
		    public void handleMessage(Message msg) {
		        
		        switch (msg.what) {
			        case MSG_WHAT_SYNCMESSAGE:
		        		// txtSyncMessage belongs to the most recently built dialog view.
		        		txtSyncMessage.setText((String) msg.obj);
			            break;
			            
			        case MSG_WHAT_SYNCMESSAGE_END:
		        		txtSyncMessage.setText((String) msg.obj);
		        		// The end message goes both into the dialog text and into a toast.
		        		showToast((String) msg.obj);
			            break;			            
		        }
		    }
		};
		
	}
	
	/**
	 * Get the singleton instance 
	 */
	public static SyncDialog getInstance() {
		if (me ==  null) { me = new SyncDialog(); }
		return me;
	}	
	
	/**
	 * Method to show dialog
	 */
	public synchronized void show(Context context) {
		
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		AppSyncProcess aSP = AppSyncProcess.getInstance();
		// Registered on every call, even when the dialog is already showing.
		aSP.addSyncProcessListener(this);
		
		// Mostra solo se necessario
		if (isShow == false) {
			
			try {
				
				String title = mContext.getString(R.string.barSyncMenuLabel);
				
				View mainView = mInflater.inflate(R.layout.dialog_sync, null);
				
				txtSyncMessage = (TextView) mainView.findViewById(R.id.txtSyncMessage);

				// Runs on show()'s thread; its only job is to close the dialog when the monitor
				// thread posts.
				Handler terminateSyncHandler = new Handler() {
					
				    public void handleMessage(Message msg) {
				    	dismiss();
				    }
				};

			    /* Build dialog */
				CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
				
				builder.setDividerColor(AppGuiCustomization.getInstance().getActionBarColor());

				builder.setTitle(title);
				builder.setView(mainView);		
				builder.setCancelable(false);
				
				/* Show dialog*/
				mDialog = builder.show();
				// Set only after the builder has shown the dialog, so a failed build leaves show()
				// able to retry.
				isShow = true;
				
				smt = new TerminateFrmShowSyncProgressThread(terminateSyncHandler);
				// Started after the dialog is up, so its dismiss message always finds something to
				// close.
				smt.start();
				
			} catch (Exception E) { Log.printException(this, E); }
			
		}
		
	}
	
	
	/**
	 * Dismiss the dialog 
	 */
	private void dismiss() {
		
		// Stopping the monitor first keeps it from posting another dismiss.
		if (smt != null) { smt.stopSyncMonitorThread(); }

		if (mDialog != null) {
			try{ mDialog.dismiss(); }catch(Exception e){}
			mDialog = null;
		}
		
		isShow = false;
	}

	
	/**
	 * Show a toast message
	 * @param msg
	 */
	private void showToast(String msg) {
		// Uses the context from the latest show() call.
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	

	/**********************************************************************************************************************
	************************************************* SyncProcessListener *************************************************
	**********************************************************************************************************************/	

	@Override
	public void onSyncProcessStartSync() {}


	@Override
	public void onSyncProcessEndSync(boolean done) {
		
		if (mMessageSyncHandler != null) {			
			Message hmsg = mMessageSyncHandler.obtainMessage();			
			
			String endMsg = mContext.getString(R.string.msgSyncEndOk);
			// done == false swaps in the failure text.
			if (done == false) { endMsg = mContext.getString(R.string.msgSyncEndNoOk); }
			
			hmsg.what = MSG_WHAT_SYNCMESSAGE_END;
			hmsg.obj = endMsg;
			mMessageSyncHandler.sendMessage(hmsg);
		}
	}


	@Override
	public void onSyncProcessEndLogin(boolean logged) {}
	

	@Override
	public void onSyncProcessEndRegister(boolean registered) {}

	
	@Override
	public void onSyncProcessShowMessage(String msg) {
		
		if (mMessageSyncHandler != null) {			
			Message hmsg = mMessageSyncHandler.obtainMessage();			
			hmsg.what = MSG_WHAT_SYNCMESSAGE;
			hmsg.obj = msg;
			mMessageSyncHandler.sendMessage(hmsg);
		}
	}


	
	/*********************************************************************************************************************
	**************************************************** THREAD **********************************************************
	**********************************************************************************************************************/	
	

	private class TerminateFrmShowSyncProgressThread extends Thread {

	    /**
	     * Volatile so the loop sees the flag that stopSyncMonitorThread sets from another thread.
	     */
	    private volatile boolean isAlive = true;
	    private Handler handler = null;

	    
	    /**
	     * Constructor
	     */
	    public TerminateFrmShowSyncProgressThread(Handler handler) {
	    	this.handler = handler;
		}

	    
	    @Override
		public void run() {
	    
	    	try {
	    		
			    // Decremented on each idle poll and never reset: busy, idle, busy, idle goes 2 to
			    // 1 to 0 and exits after about four seconds.
			    int counter = 2;
			    
			    while (isAlive) {
			    
			    	// An interrupt from stopSyncMonitorThread cuts the sleep short; the loop then
			    	// rechecks isAlive.
			    	try { Thread.sleep(SYNC_MONITOR_THREAD_EVERY_MS); } catch (InterruptedException e) {}
			        
			    	try {
			    		AppSyncProcess aSP = AppSyncProcess.getInstance();
			    		if (aSP.isSyncNow() == false) {
				    		if (--counter <= 0) { break; }
			    		}
			    	} catch (Exception Easp) { Log.printException(this, Easp); }
			    }
			    
			    // Dismiss the dialog
			    if (isAlive) {
			    	 // Skipped when the thread was stopped, so an explicit dismiss is not followed
			    	 // by a second one.
			    	 handler.sendEmptyMessage(0);
			    }
			    
	    	} catch (Exception E) { Log.printException(this, E); }
	    	
	    }

	    
	    /**
	     * Stop the thread
	     */
	    public void stopSyncMonitorThread() {
	        // The interrupt wakes a sleeping loop, and the flag then ends it and suppresses the
	        // dismiss message.
	        try { interrupt(); } catch (Exception e) { }
	        this.isAlive = false;
	    }
	}

}
