/*
 * Callbacks for data collection: script messages and timeout notifications.
 */
package com.belsaro.mdc.android.app;

public interface AppDataCollectionListener {
	public void onDataCollectionScriptMessage(String msg);
	public void onDataCollectionTimeout();
}
