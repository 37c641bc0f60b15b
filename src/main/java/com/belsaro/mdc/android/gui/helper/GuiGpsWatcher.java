package com.belsaro.mdc.android.gui.helper;

import android.content.Context;

import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppLocation;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.model.LocationData;

/**
 * La classe gestisce il controllo della geolocalizzazione
 */
public class GuiGpsWatcher extends Thread {
	
	private static final int WATCH_INTERVAL_MILLIS = 1000; // msec
	
	private AppLocation mAppLocation = null;
	private volatile boolean mContinueWatch = false;
	private GuiGpsWatcherListener mGgwl = null;

	/**
	 * Costruttore. Se la gestione della localizzaziona non è stata abilitata non viene attivato il watcher (parametro loctype = 0)
	 * @param context
	 */
	public GuiGpsWatcher(Context context) {
		
		// When loctype is 0 no location source is kept, so the loop only sleeps and never notifies
		// the listener.
		if (AppParams.getInstance().getIntValue("loctype") != AppGlobalConstant.LOCALIZATION_TYPE_NONE) {
			mAppLocation = AppLocation.getInstance();	
		}
	}

	public void setGuiGpsWatcherListener(GuiGpsWatcherListener ggwl) {
		mGgwl = ggwl;
	}
	
	/**
	 * Avvia il thread per il controllo della localizzazione
	 */
	public void startGpsWatcher() {
		// Avvia il thread
		mContinueWatch = true;
		// Thread.start may be called only once per instance, so after a stop a new watcher is
		// needed to restart.
		start();
	}
	
	/**
	 * Chiude il flag per la continuità del thread di controllo della localizzazione
	 */
	public void stopGpsWatcher() {
		// Interrompe il thread
		mContinueWatch = false;		
	}
	
	@Override
	public void run() {
		// A stop takes effect only after the current sleep of up to one second ends.
		while (mContinueWatch) {
			// Esegue la logica ogni intervallo controllando se è stato settato il watcher
			if (mAppLocation != null) {
				LocationData locationData = mAppLocation.getLastKnowLocation();
				boolean isGpsPosition = false;
				boolean isNetworkPosition = false;
				if (locationData != null) {
					// Providers other than gps and network leave both flags false, but the
					// location still counts as available.
					if (locationData.getProvider().equalsIgnoreCase("gps")) {
						isGpsPosition = true;
					}else if (locationData.getProvider().equalsIgnoreCase("network")) {
						isNetworkPosition = true;
					}
				}
				
				// Notifica
				if (locationData == null) {
					if (mGgwl != null) {
						// The listener runs on this watcher thread, not on the UI thread.
						mGgwl.onGpsWatcherNotification(false, "", isGpsPosition, isNetworkPosition);
					}
				}else{
					if (mGgwl != null) {
						mGgwl.onGpsWatcherNotification(true, locationData.getProvider(), isGpsPosition, isNetworkPosition);
					}
				}
				
			}
			
			// Attesa inter-polling
			try {
				// An interrupt is ignored, so the loop keeps going until the flag is cleared.
				Thread.sleep(WATCH_INTERVAL_MILLIS);
			} catch (InterruptedException e) {
			}
		}
	}
	
}
