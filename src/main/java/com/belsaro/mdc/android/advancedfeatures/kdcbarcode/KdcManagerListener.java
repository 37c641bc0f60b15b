/*
 * Events KdcManager delivers through its Handlers: connection gained, connection lost or failed,
 * and each decoded data string.
 */
package com.belsaro.mdc.android.advancedfeatures.kdcbarcode;

public interface KdcManagerListener {
	void onKdcConnected();
	void onKdcDisconnected();
	void onKdcData(String data); 
}
