package com.belsaro.mdc.android.gui.dialog;

/**
 * Callback for the activation dialog; only the cancel action is reported.
 */
public interface ActivationDialogListener {
		
	/**
	 * The user press the button "Cancel" 
	 */
	public void onCancel();
	
}
