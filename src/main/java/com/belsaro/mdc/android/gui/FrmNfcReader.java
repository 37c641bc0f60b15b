/*
 * Screen that waits for one NFC read from the KDC reader and hands the value back to the calling
 * activity. The layout is built in code: a single centred status line that also acts as the
 * connect button. While the screen is resumed it is the KdcManager's listener, and the manager's
 * callbacks update that line. The first data callback ends the screen with the value as its
 * result.
 */
package com.belsaro.mdc.android.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.advancedfeatures.kdcbarcode.KdcManager;
import com.belsaro.mdc.android.advancedfeatures.kdcbarcode.KdcManagerListener;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.gui.smc.R;

/**
 * Reads an NFC tag through the KDC reader and returns its value to the caller under
 * RETURN_NFC_VALUE with RESULT_OK. While it is shown, the KDC data comes here; the screen shows
 * the reader's connection state, and a tap on it connects the reader.
 */
public class FrmNfcReader extends FrmModel implements KdcManagerListener {

	/**
	 * Extra key under which the trimmed tag value is returned in the result Intent.
	 */
	public static final String RETURN_NFC_VALUE = "nfcvalue";

	private TextView txtKdcStatus = null;
	private KdcManager kdcManager = null;

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		// Converts 16 dp to pixels, e.g. 32 px at density 2.0.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER);
		mainLayout.setPadding(pad, pad, pad, pad);
		txtKdcStatus = new TextView(this);
		txtKdcStatus.setGravity(Gravity.CENTER);
		txtKdcStatus.setTextSize(18);
		mainLayout.addView(txtKdcStatus, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(mainLayout);

		setTitle("NFC");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The manager is fetched once here, but it is attached as a listener only between onResume
		// and onPause.
		kdcManager = KdcManager.getInstance(this);
		txtKdcStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connect();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here and clearing in onPause means tag data and state callbacks never reach
		// a paused screen.
		kdcManager.setKdcManagerListener(this);
		// A reader that is already open is shown as connected at once instead of being opened
		// again.
		if (kdcManager.isConnected()) {
			onKdcConnected();
		} else {
			connect();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		kdcManager.setKdcManagerListener(null);
	}

	private void connect() {
		// Does nothing when the reader is already connected, so repeated taps do not reopen it.
		if (!kdcManager.isConnected()) {
			// Disabled until the reader reports connected or disconnected
			txtKdcStatus.setEnabled(false);
			txtKdcStatus.setText("KDC " + getString(R.string.msgKdcConnection) + "...");
			kdcManager.open();
		}
	}

	@Override
	public void onKdcConnected() {
		txtKdcStatus.setText("KDC " + getString(R.string.msgKdcConnected));
		txtKdcStatus.setEnabled(true);
	}

	@Override
	public void onKdcDisconnected() {
		txtKdcStatus.setText("KDC " + getString(R.string.msgKdcDisconnected) + " (" + getString(R.string.msgKdcTapToConnect) + ")");
		txtKdcStatus.setEnabled(true);
	}

	@Override
	public void onKdcData(String data) {
		Log.println("NFC DATA: " + data);
		Bundle extras = new Bundle();
		// A null read comes back as an empty string; any other value loses its leading and
		// trailing spaces.
		extras.putString(RETURN_NFC_VALUE, data == null ? "" : data.trim());
		Intent intentResult = new Intent();
		intentResult.putExtras(extras);
		setResult(RESULT_OK, intentResult);
		// finish returns RESULT_OK and the value to the caller, so the screen accepts only the
		// first read.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns true for every item, so no menu selection reaches the base class.
		return true;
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
