/*
 * Scans barcodes with the camera and returns them to the calling activity as a result. Intent
 * extras choose the front camera and bulk mode. In single mode the first decoded code is returned
 * at once. In bulk mode each new code is appended to parallel code and format lists and shown at
 * the top of a list, the camera restarts for the next scan, and the Done menu item returns
 * everything collected. Results go back through setResult as two string lists, paired by index,
 * and the camera runs only between onResume and onPause.
 */
package com.belsaro.mdc.android.gui;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belsaro.android.lib.gui.widget.zbar.Result;
import com.belsaro.android.lib.gui.widget.zbar.ZBarScannerView;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.gui.smc.R;

import java.util.ArrayList;
import java.util.Vector;

public class FrmBarcode extends FrmModel implements ZBarScannerView.ResultHandler {
	
	public static final int REQUEST_CODE = 15270;
	public static String PARAM_USE_FRONT_CAMERA = "keyusefrontcamera";
	public static String PARAM_USE_BULK_MODE = "keyusebulkmode";
	public static String RETURN_BARCODES = "keyreturnbarcodes";
	public static String RETURN_FORMATS = "keyreturnformats";
	
	private ZBarScannerView mScannerView;  
	
	/**
	 * mBarCodes and mFormats are kept in step, so entry i of each describes the same scan;
	 * returnData relies on this pairing.
	 */
	private Vector<String> mBarCodes;
	private Vector<String> mFormats;
	private LinearLayout mllCamera;
    private LinearLayout mllControls;
    private ListView mListBarcodes;
    
    /**
     * Created only in bulk mode, and addBulkItem needs them.
     */
    private ArrayList<String> mBulkModeListItems;
    private ArrayAdapter<String> mBulkModeListAdapter;

	private MenuItem mnuFlash = null;
	private MenuItem mnuDone = null;
	
	private boolean mUseFrontCamera = false;
	private boolean mIsBulkMode = false;
	/**
	 * Kept so that startCamera can restore the torch whenever the camera restarts.
	 */
	private boolean mFlashState = false;
	
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView( R.layout.frm_barcode_capture );

		setTitle(R.string.frmBarcodeTitle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mBarCodes = new Vector<String>();
		mFormats = new Vector<String>();
		mFlashState = false;
		
		// read params for barcode operations
		Intent intent = getIntent();
		Bundle paramValue = intent.getExtras();
		if(paramValue != null){
			// Missing keys read as false, so a caller passing no flags gets the back camera and
			// single mode.
			mUseFrontCamera = paramValue.getBoolean(PARAM_USE_FRONT_CAMERA);
			mIsBulkMode = paramValue.getBoolean(PARAM_USE_BULK_MODE);
		}
		
		// initialize the widgets
		mllCamera = (LinearLayout) findViewById(R.id.llCamera);
		mllControls = (LinearLayout) findViewById(R.id.llControls);
		mListBarcodes = (ListView) findViewById(R.id.listBarcodes);
		
        mScannerView = new ZBarScannerView(this);
        mllCamera.addView(mScannerView);        
        
		// initialize specific view for mode bulkmode
        if(mIsBulkMode){
            mBulkModeListItems = new ArrayList<String>();
            mBulkModeListAdapter = new ArrayAdapter<String>(this, R.layout.row_barcode_bulkmode_item, mBulkModeListItems);
            mListBarcodes.setAdapter(mBulkModeListAdapter);
        }
	}

    @Override
    public void onResume() {
        super.onResume();
        // Starting the camera in onResume and stopping it in onPause releases it whenever the
        // screen leaves the foreground.
        startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
    	AppGuiCustomization.getInstance();
    	
    	// add option menu for barcode
        mnuDone  = menu.add(Menu.NONE, Menu.FIRST+1, 2, R.string.labelDone);
        MenuItemCompat.setShowAsAction(mnuDone, MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
        mnuDone.setVisible(mIsBulkMode);

        // for barcode
        mnuFlash = menu.add(Menu.NONE, Menu.FIRST, 1, R.string.labelFlash);
        MenuItemCompat.setShowAsAction(mnuFlash, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // The title names the action a tap will perform, and toggleFlash swaps it between ON and
        // OFF.
        mnuFlash.setTitle(getString(R.string.labelFlash)+" ON");
    	
    	return super.onCreateOptionsMenu(menu);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == mnuFlash.getItemId()) {
        	toggleFlash();
            
        } else if (item.getItemId() == mnuDone.getItemId()) {
            returnData();

        } else if (item.getItemId() == android.R.id.home) {
            finish();

        }
        // Every item is reported as handled, including ones not matched above.
        return true;
    }

    @Override
    public void handleResult(Result rawResult) {
    	// In bulk mode duplicates are detected by code text alone, so the same code read in a
    	// different format is still skipped and no sound plays.
    	boolean playNotification = true;
        String barCode = rawResult.getContents(); 
        String format = rawResult.getBarcodeFormat().getName();
        
        if(mIsBulkMode){
        	// only if current barcode is not present
        	if( mBarCodes.contains(barCode) == false){
        		// add current barcode to barcodes vector (if not present)
        		mBarCodes.add(barCode);
        		mFormats.add(format);
        		// add current barcode to the Main List
        		addBulkItem(barCode);	
        		
        	} else {
        		// element already present, so do not play notification
        		playNotification = false;
        	}	
        	
        	// re-start camera 
        	startCamera();
             
        } else {
        	// clear current list
        	mBarCodes.clear();
            mBarCodes.add(barCode);
            mFormats.clear();
            mFormats.add(format);
        	// return data to calling activity
        	returnData();
        }
        
        // plays notification audio
        if(playNotification){
        	// Any failure to play the notification sound is swallowed so that scanning carries on.
        	try {
	            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
	            r.play();        		
        	} catch (Exception e) {
        		//ignore all
        	}
        }
        
    }

    /**
     * Re-registers this activity as the result handler before each start and reapplies the saved
     * flash state.
     */
    private void startCamera(){
    	mScannerView.setResultHandler(this);
        mScannerView.startCamera(mUseFrontCamera);
        mScannerView.setFlash(mFlashState);
    }
    
    private void toggleFlash(){
    	mScannerView.toggleFlash();
    	
        // The state is read back from the scanner view rather than flipped locally, so the menu
        // title matches the real torch state.
        mFlashState = mScannerView.getFlash();
        if(mFlashState){
        	mnuFlash.setTitle(getString(R.string.labelFlash)+" OFF");
        }else{
        	mnuFlash.setTitle(getString(R.string.labelFlash)+" ON");
        }
    }
    
    private void returnData(){
		// Copies the Vectors into ArrayLists because Bundle.putStringArrayList accepts only
		// ArrayList.
		ArrayList<String> returnBarCodes = new ArrayList<String>();
		for(String s: mBarCodes) { returnBarCodes.add(s); }
		ArrayList<String> returnFormats = new ArrayList<String>();
		for(String s: mFormats) { returnFormats.add(s); }
		
		Bundle extras = new Bundle(); 
		extras.putStringArrayList(RETURN_BARCODES, returnBarCodes);
		extras.putStringArrayList(RETURN_FORMATS, returnFormats);
		
		Intent intentResult = new Intent();
		intentResult.putExtras(extras);
		// RESULT_OK is set even when the lists are empty, for example when Done is tapped in bulk
		// mode before any scan.
		setResult(RESULT_OK, intentResult);
		
        finish();     	    
    }
	
	public void addBulkItem(String item){
		// Inserting at index 0 shows the newest scan at the top of the list.
		mBulkModeListItems.add(0, item);
        mBulkModeListAdapter.notifyDataSetChanged();			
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


}
