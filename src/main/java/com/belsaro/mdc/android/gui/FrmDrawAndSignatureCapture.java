package com.belsaro.mdc.android.gui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belsaro.android.lib.gui.helper.thread.OneAsyncTask;
import com.belsaro.android.lib.gui.widget.signature.DrawView;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.BitmapUtil;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.dialog.ColorPickerDialog;
import com.belsaro.mdc.android.gui.dialog.ProgressDialog;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.gui.smc.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Activity where the user draws or signs on a DrawView; it returns the saved file name to the
 * caller under KEY_EXTRA_IMAGE_PATH with RESULT_OK.
 */
public class FrmDrawAndSignatureCapture extends FrmModel implements ColorPickerDialog.OnColorChangedListener {

	// Keys for params in intent
	public static final String KEY_EXTRA_IMAGE_PATH = "signatureImagFilePath";
	public static final String KEY_EXTRA_IMAGE_PREFIX_FILE_NAME = "signatureImageNamePrefix";
	public static final String KEY_EXTRA_DRAW_TYPE = "drawType";

	// Request code among activities
	public static final int REQUEST_CODE_GET_SIGNATURE = 434;

	// Constant
	private static final int REFRESH_GUI_THREAD_DELAY_MS = 300;
	/**
	 * Request code for the gallery pick. onActivityResult acts only on results that carry this
	 * code.
	 */
	private static final int RESULT_PICK_IMAGE = 5372;
	/**
	 * TYPE_DRAW turns on the gallery and color menu items. The title and stroke color treat every
	 * other value as a signature.
	 */
	public static final int TYPE_DRAW = 1;
	public static final int TYPE_SIGNATURE = 2;

	// GUI
	private LinearLayout signContent = null;
	private DrawView drawView = null;
	/**
	 * Stays a signature when the intent carries no extras.
	 */
	private int type = TYPE_SIGNATURE;
	private String prefix = null;
	private String fileName = null;
	
	// Menu
	private MenuItem mnuSave = null;
	private MenuItem mnuClear = null;
	private MenuItem mnuChoseColor = null;
	private MenuItem mnuPickImage = null;

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set view
		setContentView(R.layout.frm_draw_and_signature_capture);
		
		// Enable "go back" button (up)
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Parse intent and get parameters (if there) 
		Intent intent = getIntent();
		Bundle paramValue = intent.getExtras();
		if (paramValue != null) {			
			// Restore file name
			fileName = (String)paramValue.get(KEY_EXTRA_IMAGE_PATH);
			
			// Restore prefix
			prefix = (String)paramValue.get(KEY_EXTRA_IMAGE_PREFIX_FILE_NAME);
			
			// Restore signature or draw type
			type = (Integer)paramValue.get(KEY_EXTRA_DRAW_TYPE);
		}
		// A prefix is required because the saved file name is built from it. Without one, no
		// DrawView is added.
		if (prefix == null) {
			// File name prefix not defined
			showMessage("Invalid activity params.");
		} else {
			
			// Create the signature draw area and set image (if available)
			if (type == TYPE_DRAW) {
				setTitle(getString(R.string.lblDraw));	
			}
			else {
				setTitle(getString(R.string.lblSignature));
			}
			
			// Get layout container
			signContent = (LinearLayout)findViewById(R.id.signContent);
			
			// Add DrawView layer to the content layout
			drawView = new DrawView(this);
			if (type == TYPE_DRAW) {				
				drawView.setColor(Color.BLACK);
			}
			else {
				drawView.setColor(getResources().getColor(R.color.signature));
			}
			signContent.addView(drawView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// A name passed in KEY_EXTRA_IMAGE_PATH is read from the app's private files, so an
			// earlier result reopens for editing. A missing file leaves the area blank and is
			// logged only when a name was given.
			try {
				FileInputStream fis = openFileInput(fileName);
				Bitmap bit;
				try { bit = BitmapFactory.decodeStream(fis); } finally { fis.close(); }
				drawView.drawBitmap(bit);
			} catch (FileNotFoundException e) {
				if (fileName != null) {
					Log.println("Signature/Draw file " + fileName + " not found");
				}
			} catch (IOException e) {
				Log.printException(this, e);
			}
		}
	}
	
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected boolean isAutoSyncForm() {
		// No sync activities from this activity
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		AppGuiCustomization vc = AppGuiCustomization.getInstance();
		
		// This function is called once menu is created
		// Add new submenu and add items to it
		mnuClear = menu.add(Menu.NONE, 1, 1, com.belsaro.android.lib.R.string.cancel);
		mnuClear.setIcon(vc.getMenuIconUndo());
		MenuItemCompat.setShowAsAction(mnuClear, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		
		// The gallery and color items are created only for drawings, so mnuPickImage and
		// mnuChoseColor stay null for signatures. onOptionsItemSelected checks type before
		// touching them.
		if (type == TYPE_DRAW) {			
			// Image from galery menu
			mnuPickImage = menu.add(Menu.NONE, 3, 3, R.string.loadPicture);
			mnuPickImage.setIcon(vc.getMenuIconAddPicture());
			MenuItemCompat.setShowAsAction(mnuPickImage, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
			
			// Chose color menu
			mnuChoseColor = menu.add(Menu.NONE, 4, 4, R.string.choseColor);
			mnuChoseColor.setIcon(vc.getMenuIconImagesCrop());
			MenuItemCompat.setShowAsAction(mnuChoseColor, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		}
			
		// This menu item will appear in the action bar
		mnuSave = menu.add(Menu.NONE, 6, 6, com.artifex.mupdfdemo.R.string.save);
		mnuSave.setIcon(vc.getMenuIconSave());
		MenuItemCompat.setShowAsAction(mnuSave, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == mnuSave.getItemId()) {
			takeImage();
		}
		else if (item.getItemId() == mnuClear.getItemId()) {
			drawView.clear();
		}
		else if ((type == TYPE_DRAW) && (item.getItemId() == mnuPickImage.getItemId())) {
			pickAPicture();
		}
		else if ((type == TYPE_DRAW) && (item.getItemId() == mnuChoseColor.getItemId())) {
			new ColorPickerDialog(this, this, drawView.getColor()).show();
		}
		else if (item.getItemId() == android.R.id.home) {
			finish();
		}	
		// Every item is reported as handled, including unmatched ones.
		return true;
	}
	
	/**
	 * Pick a picture from gallery
	 */
	@SuppressLint("InlinedApi")
	private void pickAPicture() { 
		
		// Invoke a picture chooser from gallery
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, RESULT_PICK_IMAGE); 
	}
	
	/**
	 * Take the signature image
	 */
	private void takeImage() {
		// Invoke a thread to save the file
    	AsyncTakeImage ati = new AsyncTakeImage(this);
    	// Saving goes through AsyncTakeImage so the wait dialog is shown before the save runs.
    	ati.execute();    	
	}
	
	
	/**
	 * Saves the drawing while showing a wait message
	 */
	private class AsyncTakeImage extends OneAsyncTask  {

		private Context mContext = null;		
		private ProgressDialog waitingDialog = null;
		private Handler mHandler = null;

		public AsyncTakeImage(Context context) {
			// Set context (used in on doInBackGround)
			mContext = context;
			
		   	// Create handler that will manage the results
		   	mHandler =  new Handler() {
		   		@Override
		   		public void handleMessage(Message m) {
					
					// Save the picture
					String fileName = prefix + "-sign.jpg";
					Log.println("SaveFile: " + fileName);
					// drawView.save returns the stored name. An empty string means the save
					// failed.
					fileName = drawView.save(fileName);
										
					// Check if operation ends well	
					if (fileName.length() == 0) {
						if (type == TYPE_SIGNATURE) {
				   			showMessage(getString(R.string.msgInvalidSignature));
						}
						else {
				   			showMessage(getString(R.string.msgInvalidDraw));
						}
					}
					
					// Ends the activity and return the saved file name
					Intent intentResult = new Intent();
					intentResult.putExtra(KEY_EXTRA_IMAGE_PATH, fileName);
					setResult(Activity.RESULT_OK,intentResult);
					finish();
					
					// Dismiss wait message
					if (waitingDialog != null) {
						if (waitingDialog.isShowing()) {							
							waitingDialog.dismiss();
						}
					}
		   		}
		   	};
		}
 
        @Override
        protected void onPreExecute() {
			// Show wait message
			waitingDialog = new ProgressDialog(mContext);
			waitingDialog.show();
        }
 
        @Override
        protected void doInBackground() {
			// Send a delayed message
			mHandler.sendMessageDelayed(mHandler.obtainMessage(), 500);
        }
 
        @Override
        protected void onPostExecute() {
        }
	}	
	
	
    /**
     * Get the path from an Uri
     * @param uri
     * @return
     */
 	private String getPath(Uri uri) {
         
        String path = null;
 
        if (uri != null) {
 
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
 
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row is read.
                if (cursor.moveToFirst()) path = cursor.getString(column_index);
                cursor.close();
            }
            else {
            	// No content provider: use the raw path
            	path = uri.getPath();
            }
        }
        return path;
    }
	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    	
        // Cancelled picks or results without data leave the drawing unchanged.
        if(requestCode == RESULT_PICK_IMAGE) {
        	if (resultCode == RESULT_OK) {
	            if (data != null) {
	            		
	                Uri selectedImageUri = data.getData();
	                String selectedImagePath = getPath(selectedImageUri);
	                if (selectedImagePath != null) {
	                	// The picked file is decoded near the screen's size, which the sheet can't
	                	// exceed, before it is passed to drawBitmap.
	                	drawView.drawBitmap(BitmapUtil.decodeSampledBitmapFromPath(selectedImagePath, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
	                }
	                else {
	                	showMessage(getString(R.string.msgLoadPictureError));	                	
	                }
	            }
        	}
        }
    }		
	
	@Override
	public void onPositiveDialogButtonClick(int id, String inputValue) {}

	@Override
	public void onNegativeDialogButtonClick(int id) {}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}		
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Receives the color chosen in ColorPickerDialog.
	 */
	@Override
	public void colorChanged(int color) {
		drawView.setColor(color);
	}	
	

}
