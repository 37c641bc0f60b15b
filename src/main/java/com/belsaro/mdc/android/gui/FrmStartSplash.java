/*
 * Shows the launch splash, with the customised splash image if one is configured, while AsyncInit
 * prepares the app. The task's background step waits briefly, stores the optional external idq
 * extra on the App singleton and reads the login type. Its post step runs App startup and opens
 * FrmDataCollectionChoice on success. On failure it shows a toast and leaves the user on the
 * splash. Every key press is swallowed in the meantime.
 */
package com.belsaro.mdc.android.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsaro.android.lib.gui.helper.thread.OneAsyncTask;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.gui.smc.R;

/**
 * The Class FrmStartSplash.
 */
public class FrmStartSplash extends FrmModel implements View.OnClickListener
{

	/** The Constant KEY_EXTRA_EXTERNAL_IDQ. */
	private static final String KEY_EXTRA_EXTERNAL_IDQ = "externalidq";

	/** The img splash. */
	private ImageView imgSplash  = null;
	
	/** The txt splash. */
	private TextView txtSplash  = null;
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.frm_start_splash);

		// Hiding the action bar is best effort; any failure is ignored so the splash still shows.
		try { getSupportActionBar().hide(); }
		catch (Exception _ex) {}
		
		AppGuiCustomization vc = AppGuiCustomization.getInstance();

		imgSplash = (ImageView) findViewById(R.id.imgSplash);
		// The layout's default image stays unless a customised one is set.
		if (vc.getSplashImage().isCustomizedValue())
        {
        	imgSplash.setImageBitmap(vc.getSplashImage().getValue());
        }

		txtSplash = (TextView) findViewById(R.id.txtSplashMessage);
        txtSplash.setText(getString(R.string.msgInit));
         
		// All remaining work, including the move to the next screen, happens inside the task.
		AsyncInit aInit = new AsyncInit();
		aInit.execute();
	}
	
	// ============================================================================
	// FRAMEWORK CALLBACK
	// ============================================================================
	@Override
	protected boolean isAutoSyncForm() {
		return false;
	}

	@Override
	public void onPositiveDialogButtonClick(int id, String inputValue) {}
	
	@Override
	public void onNegativeDialogButtonClick(int id) {}
	
	
	@Override
	public void onStart()
	{
		super.onStart();

	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	
	@Override
	public void onClick(View v)
	{}

	/**
	 * Back is swallowed too, so only the task's result can move the user off the splash.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // Suppress every key while the splash is shown
	    return true;
	}
	
	// ============================================================================
	// ASYNCH class for loader
	// ============================================================================
		private class AsyncInit extends OneAsyncTask
		{
			private int loginType = 0;

	        public AsyncInit() {}
			
			@Override
			protected void onPreExecute() {}
			
			@Override
			protected void doInBackground() 
			{
				// Any failure here is logged, and the task still reaches onPostExecute.
				try
				{ 
					// Keeps the splash visible briefly
					Thread.sleep(500);

					Intent intent = getIntent();
					Bundle paramValue = intent.getExtras();
                    // External IDQ
                    try
                    {
                        // A missing extras bundle or missing key throws here. That is logged, and
                        // the external idq is not set.
                        String sIdp = paramValue.getString(KEY_EXTRA_EXTERNAL_IDQ);
                        // 0 is the fallback passed for a value that cannot be turned into an
                        // integer.
                        App.getInstance().setExternalIdq(NumberUtil.convertStringToInteger(sIdp, 0));
                    }
                    catch (Exception _e) { Log.println("External param '" + KEY_EXTRA_EXTERNAL_IDQ + "' not found."); }

					// Read from the app parameters under the key logintype and kept in the task's
					// field.
					loginType = AppParams.getInstance().getIntValue("logintype");
				}
				catch (Exception _ex)
				{
					Log.printException(this, _ex);
				}
			}
			
			@Override
			protected void onPostExecute()
			{
				boolean appInit = false;

				try
				{
					// Only a startup that returns normally counts as success.
					App.getInstance().startup();
					appInit = true;
				}
				catch (Exception _e)
				{
					Log.printException(this, _e);
					Log.println("External param '" + KEY_EXTRA_EXTERNAL_IDQ + "' not found.");
				}

				if (appInit)
				{
					// Opens the data collection choice screen; the two flags are passed as false
					// and true.
					showForm(FrmDataCollectionChoice.class, false, true);
				}
				else
				{
					// On failure the user sees a short toast and stays on the splash, because
					// every key is swallowed.
					Toast toast = Toast.makeText(FrmStartSplash.this, "Unable to init application.", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
}
