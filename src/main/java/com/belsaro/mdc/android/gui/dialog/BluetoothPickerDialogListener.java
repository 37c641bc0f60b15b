package com.belsaro.mdc.android.gui.dialog;

/**
 * Receives the picker result; an empty string means no device.
 */
public interface BluetoothPickerDialogListener {
		
	/**
	 * Called when the picker is closed
	 * @param address	The selected device as "name [address]", or an empty string if none was selected
	 */
	public void onDeviceSelected(String address);
	
}
