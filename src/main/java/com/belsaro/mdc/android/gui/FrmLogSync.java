/*
 * Shows the synchronization history from AppSyncLog as HTML in a TextView and reloads it on every
 * resume. The clear menu item empties the log and immediately reloads the view, which then shows
 * the no-history message.
 */
package com.belsaro.mdc.android.gui;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppSyncLog;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.gui.smc.R;

import java.util.Vector;

public class FrmLogSync extends FrmModel {

	// GUI
	private TextView txtLog = null;
	
	// Menu
	private MenuItem mnuClear = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_logsync);
		
		// Set activity title
		setTitle(R.string.barSyncHistoryMenuLabel);
		
		// Enable "go back" button (up)
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Get controls		
		txtLog = (TextView)findViewById(R.id.txtLog);
	}	
	
    @Override 
    public void onResume() {
    	super.onResume();
    	
    	// Refresh data
    	refreshData();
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
		// Clear menu
		mnuClear = menu.add(Menu.NONE, 1, 1, R.string.clearLogSyncMenu);
		mnuClear.setIcon(vc.getMenuIconImportExport());
		MenuItemCompat.setShowAsAction(mnuClear, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Clearing is followed by a reload, so the view at once shows the no-history message.
		if (item.getItemId() == mnuClear.getItemId()) {
			AppSyncLog lsu = AppSyncLog.getInstance();
			lsu.clear();
			refreshData();
		}
		else if (item.getItemId() == android.R.id.home) {
			backActionPerformed();
		}	
		return true;
	}
	
	/**
	 * Appends every log line followed by a newline and renders the result with Html.fromHtml,
	 * which treats newlines as plain whitespace. Visible line breaks must therefore come from
	 * markup inside the log lines. With no lines, the no-history string is shown instead.
	 */
	private void refreshData() {
		txtLog.setText("");
		AppSyncLog lsu = AppSyncLog.getInstance();
		Vector<String> vHtmlLines = lsu.getHtmlLogLines();
		StringBuffer sb = new StringBuffer();
		boolean lineAdded = false;
		for (int i=0,sz=vHtmlLines.size(); i<sz; i++) {
			sb.append(vHtmlLines.get(i)+"\n");
			lineAdded = true;
		}
		if (!lineAdded) {
			sb.append(getString(R.string.msgNoSyncHistory));
		}		
		// Html.fromHtml turns the markup into styled text for the TextView.
		txtLog.setText(Html.fromHtml(sb.toString()));		
	}	

	// Back item pressed
	private void backActionPerformed() {
		finish();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyPressed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here and closes the screen; other keys go to the superclass.
			backActionPerformed();
			keyPressed = true;
		}
		else {
			keyPressed = super.onKeyDown(keyCode, event);
		}
		return keyPressed;
	}
	
	@Override
	public void onPositiveDialogButtonClick(int id, String inputValue) {
	}
	
	@Override
	public void onNegativeDialogButtonClick(int id) {		
	}
}
