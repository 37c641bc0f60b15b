/*
 * Receives the login dialog's outcome: logged in or cancelled.
 */
package com.belsaro.mdc.android.gui.dialog;

public interface LoginDialogListener {

	public void onLoggedIn();	
	
	
	public void onCancel();
	
	
}
