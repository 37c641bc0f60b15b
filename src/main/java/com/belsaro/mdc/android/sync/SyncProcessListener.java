/*
 * Callbacks a SyncProcess sends to its listeners: status text, start of any run, and the end
 * result of data sync, login and device registration.
 */
package com.belsaro.mdc.android.sync;

/**
 * --------------------------------------------------------------------------------------------------------------------------------------------
 * Interfaccia azioni -
 */
public interface SyncProcessListener {
	void onSyncProcessShowMessage(String msg);
	void onSyncProcessStartSync();
	void onSyncProcessEndSync(boolean doneOk);
	void onSyncProcessEndLogin(boolean logged);
    void onSyncProcessEndRegister(boolean registered);
}
