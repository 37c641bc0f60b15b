/*
 * Collects an email and password, runs app activation, and on success logs in and syncs all data
 * before asking the user to restart. show builds a non-cancelable dialog whose two buttons both
 * call activate. activate validates the input, disables the fields, creates messageHandler and
 * starts AppActivationProcess with this object as listener. The listener callbacks post to
 * messageHandler to update the status text, and onEnd re-enables the inputs. A successful end
 * closes the dialog and runs syncAllData, which chains login, sync and a restart prompt through
 * Handlers.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.activation.ActivationProcessListener;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppActivationProcess;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.sync.SyncProcessListener;

public class ActivationDialog implements ActivationProcessListener {

	// If set to true, using activation code (older) else activation email + pwd (newest)
	private static final boolean USING_ACTIVATION_CODE = false;

	/**
	 * Message codes for messageHandler: a status text in obj, or the end of activation with arg1 1
	 * for success.
	 */
	private static final int MSG_WHAT_SHOW_MESSAGE = 1;
	private static final int MSG_WHAT_SYNC_END = 2;

	private FrmModel frmModel = null;
	/**
	 * Called only when the Cancel button is pressed.
	 */
	private ActivationDialogListener mActivationDialogListener = null;
	private LayoutInflater inflater = null;

	private Handler messageHandler;

	private TextView txtVer;
	private TextView txtSyncMessage;
	private EditText txtActivationCode;
	private EditText txtEmail;
	private EditText txtPwd;

	private ImageView btnActivationCode;
	private ImageView btnActivationEmailPwd;

	private LinearLayout llActivationCode;
	private LinearLayout llActivationEmailPwd;

	private AlertDialog dlg =null;

	
	
	public ActivationDialog(FrmModel frmModel) {
		this.frmModel = frmModel;
		inflater = (LayoutInflater) frmModel.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		
	}

	// -----------------------------------------------------------------------------------------
	// ACTIONS
	// -----------------------------------------------------------------------------------------
	
	/*
	 * Show the activation dialog built with the CustomDialogBuilder
	 */
	public void show(){
		
		// Get LayOut to display.
		View mainView = inflater.inflate(R.layout.dialog_activation, null);
		

		llActivationCode = (LinearLayout) mainView.findViewById(R.id.llActivationCode);
		llActivationEmailPwd = (LinearLayout) mainView.findViewById(R.id.llActivationEmailPwd);
		// Only the email and password panel is shown, matching USING_ACTIVATION_CODE being false.
		// The code panel's views are still looked up because activate disables and re-enables
		// them.
		llActivationCode.setVisibility(View.GONE);
		llActivationEmailPwd.setVisibility(View.VISIBLE);

		txtVer = (TextView) mainView.findViewById(R.id.txtVersion);
		txtVer.setText("Ver. " + App.getInstance().getVersionStr());		
		txtSyncMessage = (TextView) mainView.findViewById(R.id.txtSyncMessage);

		txtActivationCode = (EditText) mainView.findViewById(R.id.txtActivationCode);
		txtEmail = (EditText) mainView.findViewById(R.id.txtUser);
		txtPwd = (EditText) mainView.findViewById(R.id.txtPwd);

		btnActivationCode = (ImageView) mainView.findViewById(R.id.btnActivationCode);
		btnActivationCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activate();
			}
		});
		
		btnActivationEmailPwd = (ImageView) mainView.findViewById(R.id.btnActivationEmailPwd);
		btnActivationEmailPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activate();
			}
		});

		// Declaration for and settings custom dialog builder
		String title="";
		try{
			AppGuiCustomization vc = AppGuiCustomization.getInstance();
			title=vc.getActionBarTitle();
		}catch(Exception E){}

		try{
			CustomDialogBuilder builder = new CustomDialogBuilder(frmModel);
			builder.setDividerColor(AppGuiCustomization.getInstance().getActionBarColor());
			builder.setTitle(title);
			builder.setView(mainView);
			// Not cancelable: apart from dismiss(), the way out is the single button, which is
			// placed as positive but labeled Cancel.
			builder.setCancelable(false);
			builder.setPositiveButton(  frmModel.getString(com.belsaro.android.lib.R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int idOnClick) {
					// Call callback method 'onCancel'
					if(mActivationDialogListener!=null)
						mActivationDialogListener.onCancel();
				}
			});

			dlg = builder.show();
		} catch(Exception E){
			Log.println("AboutDialog.show() error : " + E.getMessage());

		}

	}

	public void dismiss(){
		if(dlg!=null)
			dlg.dismiss(); 		
	}

	public void setActivationDialogListener(ActivationDialogListener listener){
		mActivationDialogListener = listener;
	}

	private boolean check(){
		// Returns true only when both trimmed fields are non-empty. A blank email reports the
		// email message first, without checking the password. With the code flag on, any input
		// passes.
		boolean bRet = false;

		if(USING_ACTIVATION_CODE){
			bRet = true;

		}else{
			if(StringUtil.trim(txtEmail.getText().toString()).length()>0){
				if(StringUtil.trim(txtPwd.getText().toString()).length()>0){
					bRet = true;
				}else{
					frmModel.showMessage(frmModel.getString(R.string.msgActivationPwdRequired));
				}
			}else{
				frmModel.showMessage(frmModel.getString(R.string.msgActivationEmailRequired));
			}
		}

		return bRet;
	}



	/*
	* Send activation process
	 */
	private void activate(){

		if(check()){

			// Inputs stay disabled until MSG_WHAT_SYNC_END arrives, so a second activation cannot
			// start while one runs.
			txtActivationCode.setEnabled(false); 
			txtEmail.setEnabled(false); 
			txtPwd.setEnabled(false); 
			btnActivationCode.setEnabled(false); 
			btnActivationEmailPwd.setEnabled(false); 	        

			txtSyncMessage.setText("");

			// Created here on the UI thread, so callbacks from the activation process update views
			// on that thread. Each call to activate replaces the handler.
			messageHandler = new Handler() {
				@Override
				public void handleMessage(Message message) {

					switch(message.what){

					// Show message
					case MSG_WHAT_SHOW_MESSAGE:
						txtSyncMessage.setText((String)message.obj);
						break;

						// Sync end
					case MSG_WHAT_SYNC_END:
						// arg1 carries onEnd's boolean as 1 or 0.
						boolean doneOk = message.arg1==1; 

						txtActivationCode.setEnabled(true); 
						txtEmail.setEnabled(true); 
						txtPwd.setEnabled(true); 
						btnActivationCode.setEnabled(true); 
						btnActivationEmailPwd.setEnabled(true); 	

						if(doneOk){
							// Close the dialog
							dismiss();

							// Start sync all data
							syncAllData();

						}

						break;

					default:
						break;
					}
				}
			};

			// Send activation process
			String activationCode = StringUtil.trim(txtEmail.getText().toString()) + "|" + StringUtil.trim(txtPwd.getText().toString()); 
			// The credentials go as one string joined by '|', e.g. "user" and "pw" become
			// "user|pw".
			AppActivationProcess ap = AppActivationProcess.getInstance();
			ap.setActivationProcessListener(this);
			if(USING_ACTIVATION_CODE){
				ap.activate(txtActivationCode.getText().toString());
			}else{
				ap.activate(activationCode);
			}
		}
	}
	

	private void syncAllData(){

		// Runs in three steps: startLogin; on a successful login, finishLoginHandler starts the
		// sync; when the sync ends, finishSyncHandler shows the restart prompt.
		final AppSyncProcess aSP = AppSyncProcess.getInstance();

		final Handler finishSyncHandler = new Handler() {
			public void handleMessage(Message message) {
				CustomDialogBuilder builder = new CustomDialogBuilder(frmModel);
				builder.setDividerColor(AppGuiCustomization.getInstance().getActionBarColor());
				builder.setTitle(frmModel.getString(R.string.appName));
				builder.setMessage(frmModel.getString(R.string.msgActivationRestart));
				builder.setCancelable(false);
				builder.setPositiveButton(frmModel.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int idOnClick) {
						// The prompt cannot be cancelled, so OK and its closeAllActivities call
						// are the only way on.
						frmModel.closeAllActivities();
					}
				});
				builder.show();
			}
		};

		final Handler finishLoginHandler = new Handler() {
			public void handleMessage(Message message) {
				try {
					// serverlluser is set to the current time in milliseconds again just before
					// sync, as it is before login.
					AppParams.getInstance().setValue("serverlluser", String.valueOf(System.currentTimeMillis()));
					if(aSP.startSync(frmModel, new SyncProcessListener(){ 
						@Override public void onSyncProcessStartSync() {}
						@Override public void onSyncProcessShowMessage(String msg) {}
						@Override public void onSyncProcessEndSync(boolean done) { finishSyncHandler.sendEmptyMessage(0); }
						@Override public void onSyncProcessEndRegister(boolean registered) {}
						@Override public void onSyncProcessEndLogin(boolean logged) {}
					})){
						// Shows the sync form when startSync returns true; the end of the sync
						// still arrives through onSyncProcessEndSync.
						frmModel.showSyncForm();
					}
				} catch (Exception E) {Log.printException(this, E);}
			}
		};

		AppParams.getInstance().setValue("serverlluser", String.valueOf(System.currentTimeMillis()));
		if(aSP.startLogin(frmModel, new SyncProcessListener(){
			@Override
			public void onSyncProcessStartSync() {}
			@Override
			public void onSyncProcessShowMessage(String msg) {}
			@Override
			public void onSyncProcessEndSync(boolean done) {}
			@Override
			public void onSyncProcessEndLogin(boolean logged) {
				// A failed login shows an error and ends the chain without starting a sync.
				if(logged){
					Log.println("TIME BEFORE: "+System.currentTimeMillis());
					finishLoginHandler.sendEmptyMessage(0);
				}else{
					frmModel.showMessage(frmModel.getString(R.string.msgLoginError));
				}
			}
			@Override
			public void onSyncProcessEndRegister(boolean registered) {}
		})){
			frmModel.showSyncForm();
		}
	}
	
	
	@Override
	public void onStart() {
		// This and the callbacks below use messageHandler, which activate creates before calling
		// ap.activate.
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = frmModel.getString(R.string.msgSyncConnecting);
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onCreateConnection() {
	}

	@Override
	public void onCreateConnectionDone() {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = frmModel.getString(R.string.msgActivationInProgress);
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onCreateConnectionError() {
	}

	@Override
	public void onActivationCodeError() {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = frmModel.getString(R.string.msgActivationCodeError);
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onActivationDone(String serverUrl, String user, String pwd) {
		// Reports success, then stores the returned server URL, user and password in AppParams
		// under serverurl, serveruser and serverpwd.
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = frmModel.getString(R.string.msgActivationWasSuccessful);
		messageHandler.sendMessage(msg);

		// Get appParams
		AppParams params = AppParams.getInstance();
		params.setValue("serverurl", serverUrl);
		params.setValue("serveruser", user);
		params.setValue("serverpwd", pwd);
	}

	@Override
	public void onEnd (boolean doneOk) {

		// Only this callback re-enables the inputs; when doneOk is false the dialog stays open,
		// showing the last status text.
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SYNC_END;
		msg.arg1 = doneOk ? 1 : 0; 
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onActivationAlreadyActivatedError() {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = frmModel.getString(R.string.msgActivationCodeAlreadyUsed);
		messageHandler.sendMessage(msg);
	}


}
