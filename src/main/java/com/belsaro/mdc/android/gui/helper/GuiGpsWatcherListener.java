package com.belsaro.mdc.android.gui.helper;

/**
 * Called from the watcher's thread about once per second. providerName is empty when no location
 * is known.
 */
public interface GuiGpsWatcherListener {

	/**
	 * Notifica lo stato della geolocalizzazione per permettere l'aggiornamento della pannello di gestione
	 * @param isLocationAvailable
	 * @param providerName
	 * @param isGpsProvider
	 * @param isNetProvider
	 */
	void onGpsWatcherNotification(boolean isLocationAvailable, String providerName, boolean isGpsProvider, boolean isNetProvider);
	
}
