package com.belsaro.mdc.android.gui.dialog;

/**
 * Notified when the summary dialog is closed with its OK button.
 */
public interface PrintDataCollectionSummaryDialogListener {

	
	/**
	 * The OK button was clicked
	 */
	public void onBtnOkClick();
	
}
