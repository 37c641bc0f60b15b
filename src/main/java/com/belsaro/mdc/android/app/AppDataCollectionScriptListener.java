/*
 * Callback notified once the JavaScript engine reports it is initialized.
 */
package com.belsaro.mdc.android.app;

public interface AppDataCollectionScriptListener {

	public void onScriptLoaded();
}
