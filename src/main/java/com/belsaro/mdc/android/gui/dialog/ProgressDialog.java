package com.belsaro.mdc.android.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.smc.R;

/**
 * A non-cancelable, untitled dialog. At most one is held per instance.
 */
public class ProgressDialog{
	
	private LayoutInflater mInflater = null;
	private AlertDialog mDialog = null;
	private Context mContext = null;
	
	/**
	 * Constructor
	 * @param context the caller context 
	 */
	public ProgressDialog(Context context) {
		mContext = context;	
	}
	
	
	/**
	 * Method to show dialog
	 */
	public synchronized void show() {
		
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Show only if needed
		if (mDialog == null) {
			
			try {
				
				View mainView = mInflater.inflate(R.layout.dialog_progress, null);

			    /* Build dialog */
				CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
				
				builder.setDividerColor(AppGuiCustomization.getInstance().getActionBarColor());

				builder.setTitle("");
				builder.setView(mainView);		
				builder.setCancelable(false);
				
				/* Show dialog*/
				mDialog = builder.show();
				
			} catch (Exception E) { Log.printException(this, E); }
			
		}
		
	}
	
	
	/**
	 * Dismiss the dialog if currently showing
	 */
	public void dismiss() {
		// Errors while dismissing are ignored. The reference is cleared so the next show() builds
		// a fresh dialog.
		if (mDialog != null && isShowing()) {
			try{ mDialog.dismiss(); }catch(Exception e){}
			mDialog = null;
		}
	}

	
	/**
	 * Validate if dialog is shown
	 * @return true if dialog is shown
	 */
	public boolean isShowing() {
		return (mDialog != null) ? mDialog.isShowing() : false;
	}
	
	
	
}
