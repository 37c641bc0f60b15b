/*
 * Callback contract a Bluetooth print routine uses to report start, outcome and Bluetooth
 * failures.
 */
package com.belsaro.mdc.android.advancedfeatures.btprint;

public interface BtPrintListener {
	void onStartBtPrint();
	void onEndBtPrint(boolean sentOk);
	void onErrorBtIsOff();
	void onErrorBtUnsupported();
	void onErrorBtPrinterNotFound(String printerName);
}
