package com.belsaro.mdc.android.gui.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppAutoSyncProcess;
import com.belsaro.mdc.android.app.AppAutoSyncProcessListener;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.app.AppTtsProcess;
import com.belsaro.mdc.android.gui.dialog.SyncDialog;
import com.belsaro.mdc.android.gui.helper.DoNothingTransformationMethod;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.sync.SyncProcessListener;

import java.util.Enumeration;
import java.util.Hashtable;

@SuppressLint("HandlerLeak")
public abstract class FrmModel extends ActionBarActivity implements AppAutoSyncProcessListener  {

	/**
	 * Table of stacked children, keyed by the local class name of the father form.
	 */   
	private static final Hashtable<String, FrmDescription> hsFrmDescription = new Hashtable<String, FrmDescription>();

	/**
	 * Main form model classname (static in order to persist during the navigation). 
	 */
	private static String fMainFormModelClassName = "";

	/**
	 * used to handle the toast short and long messages show time.
	 */
	public static final int MESSAGE_TIME_SHORT = Toast.LENGTH_SHORT;
	public static final int MESSAGE_TIME_LONG = Toast.LENGTH_LONG;

	/**
	 * Result code used to close all the activities
	 */
	private static final int ACTIVITY_RETURN_CODE_CLOSE_APP = 187324;

	/**
	 * Gesture detector
	 */
	private GestureDetector fGestureDetector;
	private boolean mGestureDetectorEnabled = false;
	private static final int MIN_SENSITY_TO_DETECT_SWIPE = 100;
	private static final int MIN_VELOCITY_TO_DETECT_SWIPE = 6000;

	/**
	 * The title of the dialogs, taken from the action bar title
	 */
	protected String fDialogTitle = "";

	
	/**
	 * FrmDescription Class to manage child description
	 */
	private class FrmDescription {

		private String className;
		private FrmModel frm;

		public FrmDescription(String className, FrmModel frm) {
			this.className = className;
			this.frm = frm;
		}
		public String getClassName() {
			return className;
		}
		public FrmModel getFrm() {
			return frm;
		}
		public void setFrm(FrmModel frm) {
			this.frm = frm;
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, 0);
	}
	public void onCreate(Bundle savedInstanceState, int padding) {

		// Popup sizing is applied before super.onCreate. Padding is subtracted once from each
		// dimension: 1080x1920 with padding 100 gives 980x1820. A padding of 0 or less keeps the
		// normal size.
		if(padding > 0) setViewAsPopup(padding);
		super.onCreate(savedInstanceState);
		Log.println("FrmModel (" + getLocalClassName() + ") - onCreate");

		// Set the vendor custom look and feel
		setGuiVendorCustomization(true);

		// Initialize gesture detector
		initGestureDetector();
		
		// Put this in the frm description
		String frmClassName =  getLocalClassName();
		Enumeration<FrmDescription> en = hsFrmDescription.elements();
		while (en.hasMoreElements()) {
			FrmDescription frm = en.nextElement();
			// Only the first matching entry gets this instance (break). If two fathers stacked the
			// same class, only one of them can later close it.
			if(frm.getClassName().equals(frmClassName)) {
				frm.setFrm(this);
				break;
			}
		}
	}


	/*
	 * (non-Javadoc)
	 * @see android.support.v7.app.ActionBarActivity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	/*
	 * (non-Javadoc)
	 * @see android.support.v7.app.ActionBarActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.println("FrmModel (" + getLocalClassName() + ") - onResume");

		// Manage automatic syncronization
		AppAutoSyncProcess asp = AppAutoSyncProcess.getInstance();
		// Every resumed form either starts or stops the shared auto-sync, so the most recently
		// resumed form decides.
		if(isAutoSyncForm()) {
			Log.println("FrmModel - AppAutoSyncProcess started by: " + getLocalClassName());
			asp.startSyncProcess(FrmModel.this);
		}else {
			Log.println("FrmModel - AppAutoSyncProcess stopped by: " + getLocalClassName());
			asp.stopSyncProcess();
		}

		// Reapply the vendor customization
		setGuiVendorCustomization(false);

		// If a synchronization is required and this form handles auto sync, run it before onResumed
		if(App.getInstance().isSyncRequired() && isAutoSyncForm()) {
			// onResumed is posted through this Handler, not called from the listener, so it runs
			// on the looper of the thread that ran onResume.
			final Handler handlerResumed = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					onResumed();
				}
			};
			// The sync starts 200 ms after onResume. onResumed is held back until
			// onSyncProcessEndSync and is no longer called directly.
			new Handler(){	
				@Override
				public void handleMessage(Message msg) {
					// Start automatic syncronization process
					AppSyncProcess aSP = AppSyncProcess.getInstance();
					if(aSP.startSync(FrmModel.this, new SyncProcessListener() {
						@Override
						public void onSyncProcessShowMessage(String message) {
						}
						@Override
						public void onSyncProcessStartSync() {
						}
						@Override
						public void onSyncProcessEndSync(boolean syncFinishedWithSuccess) {
							// The success flag is ignored: onResumed runs after a failed sync too.
							handlerResumed.sendEmptyMessage(0);
						}

						@Override
						public void onSyncProcessEndRegister(boolean deviceRegisteredWithSuccess) {
						}
						@Override
						public void onSyncProcessEndLogin(boolean loginPerformedWithSuccess) {
						}
					})) {
						// The sync dialog is shown only when startSync returns true.
						showSyncForm();
					}
				}
			}.sendEmptyMessageDelayed(1, 200);
		}else {
			onResumed();
		}
	}

	/**
	 * Hook for subclasses, called after resume and after any required sync has ended.
	 */
	protected void onResumed(){
	}	
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v7.app.ActionBarActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}


	/*
	 * Gesture detector
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Feed every touch event to the gesture detector before the normal dispatch
		if(fGestureDetector != null) fGestureDetector.onTouchEvent(event);
		// The detector only observes events. Normal dispatch always continues, so views still get
		// every touch.
		return super.dispatchTouchEvent(event);
	}
	private void initGestureDetector() {
		GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A swipe needs more than 6000 px/s of horizontal speed and more than 100 px of
				// horizontal travel. For example, a 150 px leftward fling at 7000 px/s calls
				// onSwipeRightToLeft. Vertical speed is not checked.
				if (mGestureDetectorEnabled && Math.abs(velocityX) > MIN_VELOCITY_TO_DETECT_SWIPE) {
					if (e1.getX() - e2.getX() > MIN_SENSITY_TO_DETECT_SWIPE) {
						onSwipeRightToLeft();
					} else if (e2.getX() - e1.getX() > MIN_SENSITY_TO_DETECT_SWIPE) {
						onSwipeLeftToRight();
					} 
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		};
		fGestureDetector = new GestureDetector(this, simpleOnGestureListener);
		// Swipes are enabled as soon as the detector exists; disableGestureDetector turns them
		// off.
		mGestureDetectorEnabled = true;
	}
	protected void enableGestureDetector() {
		mGestureDetectorEnabled = true;
	}
	protected void disableGestureDetector() {
		mGestureDetectorEnabled = false;
	}
	// Events
	protected void onSwipeRightToLeft() {
	}
	protected void onSwipeLeftToRight() {
	}


	/**
	 * Set the vendor custom look and feel
	 * @param onCreate true when called from onCreate
	 */
	private void setGuiVendorCustomization(boolean onCreate){
		AppGuiCustomization vc = AppGuiCustomization.getInstance();
		// The title is re-read on every create and resume, so dialogs use the current action bar
		// title.
		fDialogTitle = vc.getActionBarTitle();
		vc.applyGuiCustomizaztions(this, onCreate);
	}
	
	/**
	 * Set the activity layout as a popup layout.
	 * @param padding the screen padding.
	 */
	private void setViewAsPopup(int padding) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int dwidth = displaymetrics.widthPixels;
		int dheight = displaymetrics.heightPixels;
		int width = dwidth - padding;
		int height = dheight - padding;
		Window window = super.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.height = height;
		params.width = width;
		params.alpha = 1.0f;
		params.dimAmount = 0.5f;
		window.setAttributes(params);
	}


	/**
	 * Show a child form, the request code is 0.
	 * @param formModelClass form class.
	 * @param stackMe true to save the caller form and activity status.
	 * @param isMainForm specify if the form activated is the main form.
	 */
	public void showForm(Class formModelClass, boolean stackMe, boolean isMainForm) {
		this.showForm(formModelClass, 0, null, stackMe, isMainForm);
	}
	/**
	 * Show a child form
	 * @param formModelClass form class.
	 * @param requestCode request code.
	 * @param stackMe true to save the caller form and activity status.
	 * @param isMainForm specify if the form activated is the main form (only the main form is managed).
	 */
	public void showForm(Class formModelClass, int requestCode, boolean stackMe, boolean isMainForm) {
		this.showForm(formModelClass, requestCode, null, stackMe, isMainForm);
	}	
	/**
	 * Show a child form with the paramValue
	 * @param formModelClass form class.
	 * @param requestCode request code.
	 * @param paramValue parameter to send.
	 * @param stackMe true to save the caller form and activity status.
	 * @param isMainForm specify if the form activated is the main form (only the main form is managed).
	 */
	public void showForm(Class formModelClass, int requestCode, Bundle paramValue, boolean stackMe, boolean isMainForm) {

		// Save the main form name
		if(isMainForm) {
			fMainFormModelClassName = formModelClass.getSimpleName();				
			Log.println(" Set main form : " + fMainFormModelClassName);
		}			

		// Try to instantiate the form class, errors are ignored
		try {
			// The instance is thrown away and any exception is swallowed; the activity is started
			// either way.
			formModelClass.newInstance();
		}catch (Exception e) {
		}	

		// Call the new form
		Intent intent = new Intent(this, formModelClass);

		// Load the parameter's values if any
		if(paramValue != null) intent.putExtras(paramValue);

		// Call the form
		FrmModel.this.startActivityForResult(intent, requestCode);
		
		// Either stack the current form as father of the new child or close it
		if(stackMe){
			// A father records one child only: a second stacked showForm from the same class
			// replaces the entry. The child's instance stays null until the child's own onCreate
			// fills it in.
			hsFrmDescription.put(getLocalClassName(), new FrmDescription(formModelClass.getName(), null));
		}else{
			// When the caller is not stacked it finishes right after starting the child. If the
			// caller is the main form, that finish shuts the app down.
			this.finish();	
		}
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// Order matters: the form first leaves every father's table entry, then shuts the app down
		// if it is the main form, and finally finishes its own stacked child. That child's finish
		// repeats the same steps, which closes the rest of the chain.
		super.finish();
		String frmClassName =  getLocalClassName();
		Log.println("Closing form " + frmClassName + " ( main form is : " +  fMainFormModelClassName + ")");

		// Remove this form from the fathers that stacked it as child
		Enumeration<String> enFrmDesc = hsFrmDescription.keys();
		while (enFrmDesc.hasMoreElements()) {
			String frmFatherName = enFrmDesc.nextElement();
			FrmDescription frmChild = hsFrmDescription.get(frmFatherName);
			if(frmChild.getClassName().equals(frmClassName)) {
				hsFrmDescription.remove(frmFatherName);
				Log.println("Removing child (" + frmClassName + ") from " + frmFatherName);
			}
		}

		// If this form is the main form --> close application
		if(frmClassName.equals(fMainFormModelClassName)) {	
			Log.println("Closing APP.");
			App.getInstance().shutDown();
		}

		// If contains the child description and it's possible to access to FrmActivity then close it...
		if(hsFrmDescription.containsKey(frmClassName)) {
			FrmDescription frm = hsFrmDescription.get(frmClassName);
			// The child is closed only after it has reached onCreate. Until then its instance is
			// null and the entry is left in place.
			if(frm.getFrm() != null ){
				hsFrmDescription.remove(frmClassName);
				Log.println("Closing child (" + frm.getClassName() + ")");
				frm.getFrm().finish();
			}
		}
	}


	/**
	 * Show the synchronization dialog.
	 */
	public void showSyncForm(){
		SyncDialog syncDialog = SyncDialog.getInstance();
		syncDialog.show(FrmModel.this);
	}	


	/**
	 * Show a message over the app and speak if TTS is enabled
	 * @param message message to show.
	 * @param displayTime toast display time.
	 */
	public void showMessage(String message) {
		showMessage(message, MESSAGE_TIME_LONG);
	}	
	public void showMessage(String message, int displayTime) {
		// If enable, speak the message 
		if(AppParams.getInstance().getIntValue("speakalerts") != 0){
			AppTtsProcess ttsP = AppTtsProcess.getInstance();
			if(ttsP != null) ttsP.speak(message);
		}
		// Display toast message
		Toast.makeText(FrmModel.this, message, displayTime).show();
	}

	
	/**
	 * These receive the id given to showDialog or showInputDialog. The value is "" for plain
	 * dialogs and the typed text for input dialogs.
	 */
	abstract public void onPositiveDialogButtonClick(int id, String optionalPressedButtonValue);
	abstract public void onNegativeDialogButtonClick(int id);

	/**
	 * Show a client dialog message with only the positive button and the id 0.
	 * @param message message to show.
	 * @param labelPositiveButton button name.
	 */
	public void showDialog(String message, String labelPositiveButton) {
		showDialog(0, message, labelPositiveButton);
	}
	/**
	 * Show a client dialog message with only OK button.
	 * @param id event id.
	 * @param message message to show.
	 * @param labelPositiveButton button name.
	 */
	public void showDialog(int id, String message, String labelPositiveButton) {
		showDialog(id, message, labelPositiveButton, null);
	}
	/**
	 * Show a client dialog message with two button.
	 * @param id event id.
	 * @param message message to show.
	 * @param labelPositiveButton button name.
	 * @param labelNegativeButton button name.
	 */
	public void showDialog(final int id, String message, String labelPositiveButton, String labelNegativeButton) {
		
		try {

			CustomDialogBuilder builder = new CustomDialogBuilder(FrmModel.this);
			builder.setDividerColor(AppGuiCustomization.getInstance().getActionBarColor());
			if(fDialogTitle != null && fDialogTitle.trim().length() > 0) builder.setTitle(fDialogTitle);
			// The message is parsed as HTML, so markup is rendered. Speech further down gets the
			// raw string, tags included.
			builder.setMessage(Html.fromHtml(message));
			
			// The dialog can only be closed by its buttons, so the back key never skips the
			// callbacks.
			builder.setCancelable(false);
			
			builder.setPositiveButton(labelPositiveButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id1) {
					dialog.dismiss();
					onPositiveDialogButtonClick(id, "");
				}
			});
			
			// A null or blank label leaves out the negative button, giving a one-button dialog.
			if(labelNegativeButton != null && labelNegativeButton.trim().length() > 0) { 
				builder.setNegativeButton(labelNegativeButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id1) {
						dialog.dismiss();
						onNegativeDialogButtonClick(id);
					}
				});
			}
			
			// Show the dialog
			builder.show();
		}catch (Exception E) {
			Log.printException(FrmModel.this, E);
		}
		
		// If enable, speak the message 
		if(AppParams.getInstance().getIntValue("speakalerts") != 0){
			AppTtsProcess ttsP = AppTtsProcess.getInstance();
			if(ttsP != null) ttsP.speak(message);
		}
	}
	
	
	/**
	 * Show a client dialog with input text area (OK and Cancel buttons).
	 * @param labelPositiveButton button name.
	 */
	public void showInputDialog(final int id, String message, boolean isHiddenString, String labelPositiveButton, String labelNegativeButton) {
		
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = factory.inflate(R.layout.dialog_inputtext, null);
        final EditText txt = (EditText) textEntryView.findViewById(R.id.txtValue); 
        
        // Hidden input is masked; otherwise a pass-through transformation shows the text as typed.
        if(isHiddenString) {
            txt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }else { 
            txt.setTransformationMethod(new DoNothingTransformationMethod());
        }

		try {

			CustomDialogBuilder builder = new CustomDialogBuilder(FrmModel.this);
			builder.setDividerColor(AppGuiCustomization.getInstance().getActionBarColor());
			if(fDialogTitle != null && fDialogTitle.trim().length() > 0) builder.setTitle(fDialogTitle);
			builder.setMessage(Html.fromHtml(message));
            builder.setView(textEntryView);
			builder.setCancelable(false);
			builder.setPositiveButton(labelPositiveButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id1) {
					// Here the callback runs before the dialog closes, and the text is read at
					// click time.
					onPositiveDialogButtonClick(id, txt.getText().toString());
					dialog.cancel();
					dialog.dismiss();
				}
			});
			if(labelNegativeButton != null && labelNegativeButton.trim().length() > 0) { 
				builder.setNegativeButton(labelNegativeButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id1) {
						onNegativeDialogButtonClick(id);
						dialog.cancel();
						dialog.dismiss();
					}
				});
			}

			// Show the dialog
			builder.show();
			
		}catch (Exception E) {
			Log.printException(FrmModel.this, E);
		}
		
		// If enable, speak the message 
		if(AppParams.getInstance().getIntValue("speakalerts") != 0){
			AppTtsProcess ttsP = AppTtsProcess.getInstance();
			if(ttsP != null) ttsP.speak(message);
		}

		
	}

	/**
	 * Hide the keyboard
	 */
	public void hideKeyboard()  {
		try{
			// With no focused view, v is null and the exception is swallowed, so nothing happens.
			View v = getWindow().getCurrentFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}catch (Exception E) {
		}
	}

	/**
	 * Closes all activities (sets the close result code and finishes this form).
	 */
	public void closeAllActivities(){
		// Every FrmModel that gets this result code in onActivityResult sets it again and
		// finishes, so the close cascades up the chain of forms started with
		// startActivityForResult. The value must not clash with result codes that other forms
		// return.
		setResult(ACTIVITY_RETURN_CODE_CLOSE_APP);
		this.finish();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Propagate the close result to the caller and close this form
		if(resultCode == ACTIVITY_RETURN_CODE_CLOSE_APP){
			// Other result codes are ignored here.
			setResult(ACTIVITY_RETURN_CODE_CLOSE_APP);
			this.finish();
		}
	}

    /**
	 * On AutoSyncProcess start  
	 */
	@Override
	public void onAutoSyncProcessStarted() {
		// Shows the sync dialog when auto-sync starts for this form.
		showSyncForm();
	}

	/**
	 * Return true if the current form manages the automatic synchronization.
	 */
	protected abstract boolean isAutoSyncForm();

}
