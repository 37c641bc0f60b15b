/*
 * Callback fired after an alarm-triggered sync has actually started.
 */
package com.belsaro.mdc.android.app;

public interface AppAutoSyncProcessListener {
	public void onAutoSyncProcessStarted();
}
