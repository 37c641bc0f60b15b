/*
 * Shows the application settings held in the AppParams singleton on one screen and writes them
 * back on Save. onCreate binds every view, then calls loadData, which turns stored ints into radio
 * choices, checkboxes and text. The Save menu item runs saveActionPerformed. It checks the
 * localization and sync-interval fields and only then calls storeData, which maps each control
 * back to its key and closes the screen. The back key and up navigation close the screen without
 * saving. The Bluetooth pickers and the sync-history item act only on this screen's fields or open
 * another form.
 */
package com.belsaro.mdc.android.gui;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.dialog.BluetoothPickerDialog;
import com.belsaro.mdc.android.gui.dialog.BluetoothPickerDialogListener;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.gui.smc.R;

/**
 * Configuration screen backed by AppParams. Most controls are shown read-only. Only the printer
 * and KDC fields and the print-type radios are left enabled. storeData writes every field back as
 * it stands when Save is pressed, except masked server credentials.
 */
public class FrmConfig extends FrmModel {

	/**
	 * Dialog id that onPositiveDialogButtonClick tests for; a positive answer to the dialog with
	 * this id closes all activities.
	 */
	private static final int DIALOG_CONFIRM_RESTART = 1;

	// Components
	private EditText txtUsr = null;
	/**
	 * Together with txtUsr, holds the stored server credentials, or the "--" mask that loadData
	 * shows when remote login is on.
	 */
	private EditText txtPwd = null;
	private RadioButton rbLoginDisable = null;
	private RadioButton rbUserAndPassword = null;
	private RadioButton rbUserOnly = null;
	private RadioButton rbNumericUser = null;
	/**
	 * Checked state maps to the "remotelogin" key as 1 or 0. It also decides whether storeData
	 * treats "--" in the credential fields as a mask.
	 */
	private CheckBox chkServerAuthentication = null;
	private EditText txtServerUrl = null;
	private RadioButton rbSyncManual = null;
	private RadioButton rbSyncAutoEndCollectionYes = null;
	private RadioButton rbSyncAutoEndCollectionNo = null;
	/**
	 * Shows the stored interval only for the two automatic sync modes. Otherwise it shows "0", and
	 * that is what a save writes.
	 */
	private EditText txtSyncIntervalSec = null;
	private RadioButton rbLocalizationDisabled = null;
	private RadioButton rbLocalizeDataCollection = null;
	private RadioButton rbLocalizeTracking = null;
	private EditText txtLocalizationInterval = null;
	private EditText txtLocalizationPositionValidSec = null;
	private EditText txtLocalizationAccuracyMeters = null;
	private RadioButton rbLocalizationModeGPS = null;
	private RadioButton rbLocalizationModeGPSWF = null;
	/**
	 * Filled from and saved to the "usentpdatetime" key as a plain integer.
	 */
	private EditText txtNtpIntervalSec = null;
	private CheckBox chkNtpRequired = null;
	private EditText txtPrinterId = null;
	private RadioButton rbPrintTypeCustomSPrint = null;
	private RadioButton rbPrintTypeCustomMyPrint = null;
	private RadioButton rbPrintTypeZebra = null;
	private EditText txtKdcId = null;
	private CheckBox chkSpeakAlerts = null;
	private EditText txtCustom = null;
	private EditText txtTimeoutDataCollectionSec = null;
	/**
	 * Display-only summary of remote parameters; storeData never reads it, so editing it could not
	 * change any setting.
	 */
	private EditText txtRemoteParams = null;
	/**
	 * Mirrors "requestsaveinterviewconfirm"; storeData writes its state back to that key as 1 or
	 * 0.
	 */
	private CheckBox chkSaveDataCollectionConfirm = null;

	// Menu
	private MenuItem mnuSave = null;
	/**
	 * Both menu items are kept so onOptionsItemSelected can compare ids. They are null until
	 * onCreateOptionsMenu has run.
	 */
	private MenuItem mnuSyncHistory = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view must be set before any findViewById call. loadData runs last because it
		// writes into every one of these references.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_config);
		setTitle(R.string.barConfigMenuLabel);

		// Enable the up navigation
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Get references
		txtUsr = (EditText) findViewById(R.id.txtUser);
		// Disabled controls still feed storeData. Whatever loadData puts in them is exactly what a
		// save writes back, except masked server credentials.
		txtUsr.setEnabled(false);
		txtPwd = (EditText) findViewById(R.id.txtPwd);
		txtPwd.setEnabled(false);
		rbLoginDisable = (RadioButton) findViewById(R.id.rbLoginDisable);
		rbLoginDisable.setEnabled(false);
		rbUserAndPassword = (RadioButton) findViewById(R.id.rbUserAndPassword);
		rbUserAndPassword.setEnabled(false);
		rbUserOnly = (RadioButton) findViewById(R.id.rbUserOnly);
		rbUserOnly.setEnabled(false);
		rbNumericUser = (RadioButton) findViewById(R.id.rbNumericUser);
		rbNumericUser.setEnabled(false);
		chkServerAuthentication = (CheckBox) findViewById(R.id.chkServerAuthentication);
		chkServerAuthentication.setEnabled(false);
		txtServerUrl = (EditText) findViewById(R.id.txtServerUrl);
		txtServerUrl.setEnabled(false);
		rbSyncManual = (RadioButton) findViewById(R.id.rbSyncManual);
		rbSyncManual.setEnabled(false);
		rbSyncAutoEndCollectionYes = (RadioButton) findViewById(R.id.rbSyncAutoEndDataCollectionYes);
		rbSyncAutoEndCollectionYes.setEnabled(false);
		rbSyncAutoEndCollectionNo = (RadioButton) findViewById(R.id.rbSyncAutoEndDataCollectionNo);
		rbSyncAutoEndCollectionNo.setEnabled(false);
		txtSyncIntervalSec = (EditText) findViewById(R.id.txtSyncIntervalSec);
		txtSyncIntervalSec.setEnabled(false);
		rbLocalizationDisabled = (RadioButton) findViewById(R.id.rbLocalizationDisabled);
		rbLocalizationDisabled.setEnabled(false);
		rbLocalizeDataCollection = (RadioButton) findViewById(R.id.rbLocalizeDataCollection);
		rbLocalizeDataCollection.setEnabled(false);
		rbLocalizeTracking = (RadioButton) findViewById(R.id.rbLocalizeTracking);
		rbLocalizeTracking.setEnabled(false);
		txtLocalizationInterval = (EditText) findViewById(R.id.txtLocalizationInterval);
		txtLocalizationInterval.setEnabled(false);
		txtLocalizationPositionValidSec = (EditText) findViewById(R.id.txtLocalizationValidSec);
		txtLocalizationPositionValidSec.setEnabled(false);
		txtLocalizationAccuracyMeters = (EditText) findViewById(R.id.txtLocalizationAccuracyMeters);
		txtLocalizationAccuracyMeters.setEnabled(false);
		rbLocalizationModeGPS = (RadioButton) findViewById(R.id.rbLocalizationModeGPS);
		rbLocalizationModeGPS.setEnabled(false);
		rbLocalizationModeGPSWF = (RadioButton) findViewById(R.id.rbLocalizationModeGPSWF);
		rbLocalizationModeGPSWF.setEnabled(false);
		txtNtpIntervalSec = (EditText) findViewById(R.id.txtNtpIntervalSec);
		txtNtpIntervalSec.setEnabled(false);
		chkNtpRequired = (CheckBox) findViewById(R.id.chkNtpRequired);
		chkNtpRequired.setEnabled(false);
		// The printer and KDC fields and the three print-type radios are not disabled, so a user
		// can change them. The Bluetooth picker buttons also write into these two fields.
		txtPrinterId = (EditText) findViewById(R.id.txtPrinter);
		rbPrintTypeCustomSPrint = (RadioButton) findViewById(R.id.rbPrintTypeCustomSprint);
		rbPrintTypeCustomMyPrint = (RadioButton) findViewById(R.id.rbPrintTypeCustomMyprint);
		rbPrintTypeZebra = (RadioButton) findViewById(R.id.rbPrintTypeZebra);
		txtKdcId = (EditText) findViewById(R.id.txtKdc);
		chkSpeakAlerts = (CheckBox) findViewById(R.id.chkSpeakAlerts);
		chkSpeakAlerts.setEnabled(false);
		txtCustom = (EditText) findViewById(R.id.txtCustom);
		txtCustom.setEnabled(false);
		txtTimeoutDataCollectionSec = (EditText) findViewById(R.id.txtTimeoutDataCollectionSec);
		txtTimeoutDataCollectionSec.setEnabled(false);
		txtRemoteParams = (EditText) findViewById(R.id.txtRemoteParams);
		txtRemoteParams.setEnabled(false);
		chkSaveDataCollectionConfirm = (CheckBox) findViewById(R.id.chkSaveDataCollectionConfirm);
		chkSaveDataCollectionConfirm.setEnabled(false);

		// Load data
		loadData();

	}

	@Override
	protected boolean isAutoSyncForm() {
		// Tells FrmModel that this form is not an auto-sync form.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Sync history gets id 1 and Save gets id 2, and the order values place them in the same
		// sequence. Both ask to show as actions with text when there is room.
		AppGuiCustomization vc = AppGuiCustomization.getInstance();

		// Menù Sync history
		mnuSyncHistory = menu.add(Menu.NONE, 1, 1, R.string.labelSyncHistory);
        mnuSyncHistory.setIcon(vc.getMenuIconImportExport());
        MenuItemCompat.setShowAsAction(mnuSyncHistory, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);

		// Menù Save
		mnuSave = menu.add(Menu.NONE, 2, 2, com.artifex.mupdfdemo.R.string.save);
        mnuSave.setIcon(vc.getMenuIconSave());
        MenuItemCompat.setShowAsAction(mnuSave, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
	    
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Dispatches on the ids stored at menu creation; Save goes through validation before
		// anything is stored.
		if (item.getItemId() == mnuSave.getItemId()) {
			saveActionPerformed();
        } else if (item.getItemId() == mnuSyncHistory.getItemId()) {
			showForm(FrmLogSync.class, true, false);
		} else if  (item.getItemId() == android.R.id.home) {
		    finish();
		}
		// Returns true for every item, including unmatched ones, so no selection ever reaches the
		// superclass handler.
		return true;
	}
	
    /*******************************************************************************
     * Printer picker dialog
     ******************************************************************************/
    public void onBtnPrinterSelectClick(View v) {
     	// Opens the picker with the field's current text as its third argument. A chosen device
     	// string replaces the field text, but nothing is persisted until Save.
     	new BluetoothPickerDialog(this, new BluetoothPickerDialogListener() {
			@Override
			public void onDeviceSelected(String btDevice) {
				txtPrinterId.setText(btDevice);
			}
		}, txtPrinterId.getText().toString()).show();
    }

    
    /*******************************************************************************
     * KDC picker dialog
     ******************************************************************************/
    public void onBtnKdcSelectClick(View v) {
     	// Same flow as the printer picker, but the selection lands in the KDC field, which
     	// storeData saves under "kdcbtaddress".
     	new BluetoothPickerDialog(this, new BluetoothPickerDialogListener() {
			@Override
			public void onDeviceSelected(String btDevice) {
				txtKdcId.setText(btDevice);
			}
		}, txtKdcId.getText().toString()).show();
    }

    
    /*******************************************************************************
     * Load data
     ******************************************************************************/
	private void loadData() {
		// Get Data obj from store
		int loginType = AppParams.getInstance().getIntValue("logintype");
		// Every parameter is read from AppParams up front. The setters below only decide which of
		// these values reach the controls.
		int remoteLogin = AppParams.getInstance().getIntValue("remotelogin");
		String sUrl = AppParams.getInstance().getStringValue("serverurl"); 
		String sUser = AppParams.getInstance().getStringValue("serveruser");      
		String sPwd = AppParams.getInstance().getStringValue("serverpwd");
		String sCustom = AppParams.getInstance().getStringValue("custom");
		int locType = AppParams.getInstance().getIntValue("loctype");
		// Integer params become strings here because EditText takes text. storeData parses them
		// back with NumberUtil.
		String sLocTime = String.valueOf(AppParams.getInstance().getIntValue("locints"));		 
		String	sLocValidTime = String.valueOf(AppParams.getInstance().getIntValue("locpositionvalidsec"));
		String	sAccuracyMeters = String.valueOf(AppParams.getInstance().getIntValue("locpositionaccuracymeters"));
		int locMode = AppParams.getInstance().getIntValue("locmode");
		int syncType = AppParams.getInstance().getIntValue("synctype");
		String sSyncInterval = String.valueOf(AppParams.getInstance().getIntValue("syncinterval"));
		String sDataCollectionTimeout = String.valueOf(AppParams.getInstance().getIntValue("interviewtimeout"));
		int syncManualRequestConfirm = AppParams.getInstance().getIntValue("requestsyncconfirm");
		int requestConfirmDataCollection = AppParams.getInstance().getIntValue("requestsaveinterviewconfirm");
		int speakAlerts = AppParams.getInstance().getIntValue("speakalerts");
		String sPrinterId = AppParams.getInstance().getStringValue("printerid");
		int ntpIntervalSec = AppParams.getInstance().getIntValue("usentpdatetime");
		int ntpRequired = AppParams.getInstance().getIntValue("ntpdatetimerequired");
		int printerType = AppParams.getInstance().getIntValue("printertype");
		String kdcBtAddress = AppParams.getInstance().getStringValue("kdcbtaddress");
		// Builds a read-only summary of eight string params as key=value lines joined by newlines,
		// with no trailing newline.
		String sRemoteParams = 
			"backgroundimage="+				AppParams.getInstance().getStringValue("backgroundimage")+"\n"+
			"locallogenabled="+ 			AppParams.getInstance().getStringValue("locallogenabled")+"\n"+
			"remotelogenabled="+			AppParams.getInstance().getStringValue("remotelogenabled")+"\n"+
			"remotelogurl="+				AppParams.getInstance().getStringValue("remotelogurl")+"\n"+
			"remoteloglevel="+				AppParams.getInstance().getStringValue("remoteloglevel")+"\n"+
			"remotelogformatpattern="+		AppParams.getInstance().getStringValue("remotelogformatpattern")+"\n"+ 
			"mediasegmentfilesizekb="+ 		AppParams.getInstance().getStringValue("mediasegmentfilesizekb")+"\n"+
			"mediacaptureurispecs="+		AppParams.getInstance().getStringValue("mediacaptureurispecs");

		
		
		// Setting
		txtServerUrl.setText(sUrl);
		txtCustom.setText(sCustom);
		txtTimeoutDataCollectionSec.setText(sDataCollectionTimeout);
		txtPrinterId.setText(sPrinterId);
		txtKdcId.setText(kdcBtAddress);
		// A printer type matching none of the three cases leaves no radio checked. storeData then
		// falls back to 0 for "printertype".
		switch(printerType) {
			case AppGlobalConstant.PRINTER_TYPE_CUSTOM_SPRINT: { rbPrintTypeCustomSPrint.setChecked(true); break; }
			case AppGlobalConstant.PRINTER_TYPE_ZEBRA: 		{ rbPrintTypeZebra.setChecked(true); break; }
			case AppGlobalConstant.PRINTER_TYPE_CUSTOM_MYPRINT: { rbPrintTypeCustomMyPrint.setChecked(true); break; }
		}
		txtNtpIntervalSec.setText(String.valueOf(ntpIntervalSec));
		chkNtpRequired.setChecked(ntpRequired>0);
		// An unknown login type leaves every login radio unchecked. Since storeData defaults to
		// LOGIN_TYPE_NORMAL, a save would store that value instead.
		switch(loginType) {
	    	case AppGlobalConstant.LOGIN_TYPE_NORMAL: { rbUserAndPassword.setChecked(true); break; }
	    	case AppGlobalConstant.LOGIN_TYPE_USER_ONLY: { rbUserOnly.setChecked(true); break; }
			case AppGlobalConstant.LOGIN_TYPE_NUMERIC_USER_ONLY: { rbNumericUser.setChecked(true); break; }
	    	case AppGlobalConstant.LOGIN_TYPE_NO_LOGIN: { rbLoginDisable.setChecked(true); break; }
	    	default: break;
	    }
	    if (loginType==AppGlobalConstant.LOGIN_TYPE_NO_LOGIN) chkServerAuthentication.setChecked(false);
	    
	    // Server login
	    txtUsr.setText(sUser);
	    txtPwd.setText(sPwd);
	    chkServerAuthentication.setChecked(false);
	    
	    // With remote login on, both fields show "--" instead of the stored values. storeData
	    // recognises that mask and keeps the stored credentials. Example: remotelogin=1 shows "--"
	    // and saves nothing for serveruser or serverpwd.
	    if (remoteLogin>0) {
        	txtUsr.setText("--");
        	txtPwd.setText("--");
        	chkServerAuthentication.setChecked(true);
	    }

		// Sync type
	    txtSyncIntervalSec.setText("0");
	    // Manual is the starting state, with interval 0. Only the two automatic modes overwrite
	    // both. So a stored interval under manual sync shows as 0, and saving writes 0 to
	    // "syncinterval".
	    rbSyncManual.setChecked(true);
    	if (syncType==AppGlobalConstant.SYNC_MODE_AUTO_END_COLLECTION_YES) {
        	txtSyncIntervalSec.setText(sSyncInterval);
        	rbSyncAutoEndCollectionYes.setChecked(true);
    	} else if (syncType==AppGlobalConstant.SYNC_MODE_AUTO_END_COLLECTION_NO) {
        	txtSyncIntervalSec.setText(sSyncInterval);
        	rbSyncAutoEndCollectionNo.setChecked(true);
    	}

    	// Sync_Manual_CONFIRM 
    	chkSaveDataCollectionConfirm.setChecked(false);
		if (syncManualRequestConfirm!=0) {
			chkSaveDataCollectionConfirm.setChecked(true);
    	}

    	// DATA_COLLECTION_CONFIRM 
    	chkSaveDataCollectionConfirm.setChecked(false);
		// The checkbox ends up reflecting "requestsaveinterviewconfirm", which is the key
		// storeData writes for it.
		if (requestConfirmDataCollection!=0) {
			chkSaveDataCollectionConfirm.setChecked(true);
    	}
		
		// Localization
		switch(locType) {
			// For NONE the three numeric fields show "0". The validation in saveActionPerformed is
			// skipped because neither localizing radio is checked, and a save writes zeros. An
			// unknown locType checks no radio and leaves the fields as laid out, and a save then
			// stores NONE.
			case AppGlobalConstant.LOCALIZATION_TYPE_NONE: 
				txtLocalizationInterval.setText("0");
				txtLocalizationPositionValidSec.setText("0");
				txtLocalizationAccuracyMeters.setText("0");
				rbLocalizationDisabled.setChecked(true); 
				break;
			case AppGlobalConstant.LOCALIZATION_TYPE_DATACOLLECTION: 
				txtLocalizationInterval.setText(sLocTime);
				txtLocalizationPositionValidSec.setText(sLocValidTime);
				txtLocalizationAccuracyMeters.setText(sAccuracyMeters);
				rbLocalizeDataCollection.setChecked(true); 
				break;
			case AppGlobalConstant.LOCALIZATION_TYPE_ALWAYS: 
				txtLocalizationInterval.setText(sLocTime);
				txtLocalizationPositionValidSec.setText(sLocValidTime);
				txtLocalizationAccuracyMeters.setText(sAccuracyMeters);
				rbLocalizeTracking.setChecked(true); 
				break;
		}
		// An unknown mode checks neither radio. storeData then writes LOCALIZATION_MODE_FREE,
		// because only the GPS-only radio changes its default.
		switch(locMode) {
			case AppGlobalConstant.LOCALIZATION_MODE_FREE: { rbLocalizationModeGPSWF.setChecked(true); break; }
			case AppGlobalConstant.LOCALIZATION_MODE_GPS_ONLY: { rbLocalizationModeGPS.setChecked(true); break; }
		}

    	// Speak alerts 
    	chkSpeakAlerts.setChecked(false);
		// Any non-zero stored value counts as on; storeData writes it back normalised to 1.
		if (speakAlerts!=0) {
			chkSpeakAlerts.setChecked(true);
    	}
    	
    	// Remote params
    	txtRemoteParams.setText(sRemoteParams);
    	
	}

	/***************************************************************************************
	 * Save data
	 **************************************************************************************/
	private void saveActionPerformed() {

		// Collects the outcome of all checks. Each failure focuses the offending field and shows a
		// message, and storeData runs only if none failed. Because most controls are disabled,
		// these checks see whatever loadData put there.
		boolean dataDone = true;

		// Check data
		if (rbLocalizeDataCollection.isChecked() || rbLocalizeTracking.isChecked()) {
			// The conversion is given 0 as its fallback argument, and an interval read as 0 fails
			// the check. The later checks are gated on dataDone, so they are skipped once this
			// fails.
			int intloc = NumberUtil.convertStringToInteger(txtLocalizationInterval.getText().toString(), 0);
			if (intloc==0) { 
				dataDone = false;
				txtLocalizationInterval.requestFocus();
   				showMessage(getString(R.string.msgConfSyncIntervalRequired), 0);
			}
			int intValidloc = NumberUtil.convertStringToInteger(txtLocalizationPositionValidSec.getText().toString(), 0);
			if (dataDone && intValidloc==0) { 
				dataDone = false;
				txtLocalizationPositionValidSec.requestFocus();
				showMessage(getString(R.string.msgConfValTimeRequired), 0);
			}
			// Validity must be strictly longer than the interval. Example: interval 30 with
			// validity 30 fails here, while validity 60 passes.
			if (dataDone && intValidloc<=intloc) {
				dataDone = false;
				txtLocalizationPositionValidSec.requestFocus();
				showMessage(getString(R.string.msgConfValidityGreaterThenLocInterval), 0); 
			}
			int intAccuracyMeter = NumberUtil.convertStringToInteger(txtLocalizationAccuracyMeters.getText().toString(), 0);
			// Not gated on dataDone, so with an earlier failure a second message can appear and
			// focus moves to the accuracy field.
			if (intAccuracyMeter==0) { 
				dataDone = false;
				txtLocalizationAccuracyMeters.requestFocus();
				showMessage(getString(R.string.msgConfAccurancyRequired), 0);
			}
		} 

		// Se stato indicato l'upload automatico con l'interval
		if (rbSyncAutoEndCollectionNo.isChecked()) {
			// Only the AUTO_END_COLLECTION_NO mode requires an interval above zero;
			// AUTO_END_COLLECTION_YES accepts 0. This call passes no fallback argument, unlike the
			// others.
			int syncInterval = NumberUtil.convertStringToInteger(txtSyncIntervalSec.getText().toString());
			if (syncInterval<=0) {
               	dataDone = false;
               	txtSyncIntervalSec.requestFocus();
               	showMessage(getString(R.string.msgSyncIntervalRequired), 0);
			}
		}

		// Salvo
		if (dataDone) {
			// storeData always returns true, so valid input always shows the saved message and
			// then closes the screen.
			if (storeData()) {
				showMessage(getString(R.string.msgConfDataSaved), 0);
				backActionPerformed();
			}
		}
	}

	/***************************************************************************************
	 * Save data
	 **************************************************************************************/
	private boolean storeData() {

		// Localization type
		int locType = AppGlobalConstant.LOCALIZATION_TYPE_NONE;
		// With none of the localizing radios checked the type stays NONE. If both were checked,
		// the later assignment (ALWAYS) would win.
		if (rbLocalizeDataCollection.isChecked()) locType = AppGlobalConstant.LOCALIZATION_TYPE_DATACOLLECTION; 
		if (rbLocalizeTracking.isChecked()) locType = AppGlobalConstant.LOCALIZATION_TYPE_ALWAYS; 
		int locMode = AppGlobalConstant.LOCALIZATION_MODE_FREE;
		if (rbLocalizationModeGPS.isChecked()) locMode = AppGlobalConstant.LOCALIZATION_MODE_GPS_ONLY;

		// Sync type
		int syncType = AppGlobalConstant.SYNC_MODE_MANUAL;
		// Same pattern as localization: manual unless an automatic radio is checked, with the
		// second check taking precedence.
		if (rbSyncAutoEndCollectionYes.isChecked()) syncType = AppGlobalConstant.SYNC_MODE_AUTO_END_COLLECTION_YES;
		if (rbSyncAutoEndCollectionNo.isChecked()) syncType = AppGlobalConstant.SYNC_MODE_AUTO_END_COLLECTION_NO;
		
		// Prende i data 
		int locIntervalSec = NumberUtil.convertStringToInteger(txtLocalizationInterval.getText().toString(), 0);
		int	locValidSec = NumberUtil.convertStringToInteger(txtLocalizationPositionValidSec.getText().toString(), 0);
		int locAccuracy = NumberUtil.convertStringToInteger(txtLocalizationAccuracyMeters.getText().toString(), 0);
		int syncIntervalSec = NumberUtil.convertStringToInteger(txtSyncIntervalSec.getText().toString(), 0);
		int dataCollectionTimeoutSec = NumberUtil.convertStringToInteger(txtTimeoutDataCollectionSec.getText().toString(), 0);
		int speakAlerts = 0;
		if (chkSpeakAlerts.isChecked()) speakAlerts = 1;
		int requestConfirmDataCollection = 0;
		if (chkSaveDataCollectionConfirm.isChecked()) requestConfirmDataCollection = 1;
		int remoteLogin = 0;
		if (chkServerAuthentication.isChecked()) remoteLogin=1;
		// NORMAL is the fallback when no login radio is checked. The checks run in order, so the
		// last checked radio among user-only, numeric and disabled decides.
		int loginType = AppGlobalConstant.LOGIN_TYPE_NORMAL;
		if (rbUserOnly.isChecked()) loginType=AppGlobalConstant.LOGIN_TYPE_USER_ONLY;
		if (rbNumericUser.isChecked()) loginType=AppGlobalConstant.LOGIN_TYPE_NUMERIC_USER_ONLY;
		if (rbLoginDisable.isChecked()) loginType=AppGlobalConstant.LOGIN_TYPE_NO_LOGIN;
		int ntpIntervalSec = NumberUtil.convertStringToInteger(txtNtpIntervalSec.getText().toString());
		int ntpRequired = chkNtpRequired.isChecked()?1:0;
		// Stays 0 when no print-type radio is checked. The three ifs are independent, so if more
		// than one were checked, Zebra would win over the others.
		int printerType = 0;
		if (rbPrintTypeCustomSPrint.isChecked()) printerType = AppGlobalConstant.PRINTER_TYPE_CUSTOM_SPRINT;		
		if (rbPrintTypeCustomMyPrint.isChecked()) printerType = AppGlobalConstant.PRINTER_TYPE_CUSTOM_MYPRINT;		
		if (rbPrintTypeZebra.isChecked()) printerType = AppGlobalConstant.PRINTER_TYPE_ZEBRA;		

		// Set data to Data object
		AppParams.getInstance().setValue("serverurl", txtServerUrl.getText().toString());
		// A field still showing the "--" mask keeps the stored credential.
		if (remoteLogin==0 || !txtUsr.getText().toString().equals("--"))
			AppParams.getInstance().setValue("serveruser", txtUsr.getText().toString());
		if (remoteLogin==0 || !txtPwd.getText().toString().equals("--"))
			AppParams.getInstance().setValue("serverpwd", txtPwd.getText().toString());
		AppParams.getInstance().setValue("custom", txtCustom.getText().toString());
		AppParams.getInstance().setValue("loctype", locType);
		AppParams.getInstance().setValue("locints", locIntervalSec);
		AppParams.getInstance().setValue("locpositionvalidsec", locValidSec);
		AppParams.getInstance().setValue("locpositionaccuracymeters", locAccuracy);
		AppParams.getInstance().setValue("locmode", locMode);
		AppParams.getInstance().setValue("synctype", syncType);
		AppParams.getInstance().setValue("syncinterval", syncIntervalSec);
		AppParams.getInstance().setValue("interviewtimeout", dataCollectionTimeoutSec);
		AppParams.getInstance().setValue("requestsaveinterviewconfirm", requestConfirmDataCollection);
		// Written after the credential writes above, which already used the checkbox state rather
		// than the stored value to read "--" as a mask.
		AppParams.getInstance().setValue("remotelogin", remoteLogin);
		AppParams.getInstance().setValue("logintype", loginType);
		AppParams.getInstance().setValue("speakalerts", speakAlerts);
		AppParams.getInstance().setValue("printerid", txtPrinterId.getText().toString());
		AppParams.getInstance().setValue("printertype", printerType);
		AppParams.getInstance().setValue("usentpdatetime", ntpIntervalSec);
		AppParams.getInstance().setValue("ntpdatetimerequired", ntpRequired);
		// "requestsyncconfirm" and the remote-parameter keys are not written here, so loading and
		// saving leaves them unchanged.
		AppParams.getInstance().setValue("kdcbtaddress", txtKdcId.getText().toString());

		// Ritorna true
		return true;
	}

	/*******************************************************************************
	 * backActionPerformed
	 ******************************************************************************/
	private void backActionPerformed() {
		// Closes the screen without calling storeData; used both after a successful save and for
		// the back key.
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean ret;
		// The back key is consumed here and closes the screen without saving, so unsaved edits are
		// discarded. Other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActionPerformed();
			ret = true;
			} else {
	        ret = super.onKeyDown(keyCode, event);
	    }	
		return ret;
	}

	/*******************************************************************************
	 * Confirm dialog
	 ******************************************************************************/
	@Override
	public void onPositiveDialogButtonClick(int id, String inputValue) {
		// Only the restart-confirmation id has an action; a negative answer to it does nothing, as
		// the empty handler below shows.
		if (id == DIALOG_CONFIRM_RESTART) {
			// Close all
			closeAllActivities();
		}
	}

	@Override
	public void onNegativeDialogButtonClick(int id) {
	}

}
