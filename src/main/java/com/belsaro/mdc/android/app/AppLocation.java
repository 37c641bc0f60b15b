package com.belsaro.mdc.android.app;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.advancedfeatures.locationtracker.LocationService;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.LocationData;

import java.util.List;

/**
 * Singleton that checks location providers, starts or stops LocationService, and reads the last
 * known fix.
 */
public class AppLocation {

	public static final String GPS_PROVIDER 				= LocationManager.GPS_PROVIDER;         // GPS Only
    public static final String NETWORK_PROVIDER 			= LocationManager.NETWORK_PROVIDER;     // Wifi or Cellular network
    /**
     * The empty string means any provider: the check passes if GPS or network is enabled.
     */
    public static final String NOT_SPECIFIED_PROVIDER 		= "";                   				// Any location provider (GPS, Wifi or Cellular)
	
	private static AppLocation me = null;
	
	private AppLocation(){
		_init(true);
	}
	
	private void _init(boolean create) {
		Log.println( "AppLocation - " + (create?"Created":"Initialized") + " succesfuly.");	
	}


	public static AppLocation getInstance(){
		if (me==null){
			me = new AppLocation();
		}
		return me;		
	}

	
	
	
	
	/**
	 * The provider must not be null, since equals is called on it. An unrecognized provider name
	 * returns false.
	 */
	public boolean isLocationEnabled(String provider){
		boolean isEnabled = false;
		
        // Is gps or network provider enabled
        boolean bGpsProvider = false;
        boolean bNetworkProvider = false;
        LocationManager manager = (LocationManager)App.getInstance().getSystemService( Context.LOCATION_SERVICE );	        
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)){ bGpsProvider = true;}	        
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) { bNetworkProvider = true;}	    
        
        // Check the provider
        if (provider.equals(GPS_PROVIDER)){ 
        	isEnabled = bGpsProvider; 
        }
        else if (provider.equals(NETWORK_PROVIDER)){ 
        	isEnabled = bNetworkProvider;
        }
        else if (provider.equals(NOT_SPECIFIED_PROVIDER)){ 
        	if (bGpsProvider || bNetworkProvider){
        		isEnabled = true;
        	}
        }
	    
		return isEnabled;
	}
	
	
	
	/*************************************************************************************************************
	 * Start location tracking service
	 *
	 */
	public void startLocationTrackerIfNecessary(){
		
		Log.println("AppLocation - Starting..." );
		
		// Check if we have to save localizations or not
		if ( AppParams.getInstance().getIntValue("loctype") != 0){
			
			// Check localization only in the main thread
			if (!isLocationEnabled(AppLocation.NOT_SPECIFIED_PROVIDER) && (Looper.myLooper() == Looper.getMainLooper())){
				Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.msgLocationServiceIsOff), Toast.LENGTH_SHORT).show();
			}
			
			// Pass the tracking parameters to LocationService
			Bundle paramValue = new Bundle();
			// Some bundle keys differ from the parameter names, e.g. locints is sent as locintsec.
			// Renaming either side alone changes what the service receives.
			paramValue.putString("serverurl", 			AppParams.getInstance().getStringValue("serverurl"));
			paramValue.putString("serveruser", 			AppParams.getInstance().getStringValue("serveruser"));
			paramValue.putString("serverpwd", 			AppParams.getInstance().getStringValue("serverpwd"));
			paramValue.putInt("loctype", 		AppParams.getInstance().getIntValue("loctype"));
			paramValue.putInt("locmode", 		AppParams.getInstance().getIntValue("locmode"));
			paramValue.putInt("locintsec", 	AppParams.getInstance().getIntValue("locints"));
			paramValue.putInt("locvalidsec", 	AppParams.getInstance().getIntValue("locpositionvalidsec"));
			paramValue.putInt("locaccurancymeter", 	AppParams.getInstance().getIntValue("locpositionaccuracymeters"));
			// Fixed value, not read from the parameters.
			paramValue.putInt("locmindistance", 	5);
			
			paramValue.putBoolean("locshownotification", AppParams.getInstance().getBooleanValue("locshownotification"));

			Intent intent = new Intent(App.getInstance(), LocationService.class);
			intent.putExtras(paramValue);
			// Calling this while the service runs delivers the new extras to the running instance
			// instead of creating a second one.
			App.getInstance().startService(intent);
		}
		else{
			Log.println("AppLocation - not started (localization type is none)." );
		}		
	}
	
	
	
	/*************************************************************************************************************
	 * Stop location tracking service
	 *
	 */
	public void stopLocationTracker(){
		
		Log.println("AppLocation - Stopping." );
		
		Intent intent = new Intent(App.getInstance(), LocationService.class);
		// Stopping a service that is not running does nothing.
		App.getInstance().stopService(intent);		
	}
	
		
	

	
	/*************************************************************************************************************
	 * Get the last know location
	 */
	public LocationData getLastKnowLocation(){

		LocationData retLocationData=null;

		LocationManager lm = (LocationManager)App.getInstance().getSystemService(Context.LOCATION_SERVICE);         
		// Only enabled providers are listed. The first one with a cached fix wins, in list order,
		// regardless of how recent or accurate the fix is.
		List<String> providers = lm.getProviders(true); 
		String locationDataProvider = "";

		// Take the first enabled provider that has a last known location
		Location location = null;
		for (String provider : providers) {         
			location = lm.getLastKnownLocation(provider);
			if (location != null)
			{
				locationDataProvider = provider;
				break;
			}
		}


		// Returns null when no enabled provider has a cached fix.
		if (location != null){

			// Records the provider, e.g. "LocationType=gps".
			String nmeaSentence = "LocationType="+locationDataProvider;

			double accuracy = -1, latitude=0, longitude=0, altitude=0, speed=0; 
			accuracy			= location.getAccuracy();
			latitude 			= location.getLatitude();      
			longitude 		= location.getLongitude();
			altitude 			= location.getAltitude();
			speed             = location.getSpeed();
			long time			= location != null ? location.getTime() : System.currentTimeMillis();


			// The same accuracy value fills both accuracy arguments.
			retLocationData = new LocationData(time, latitude, longitude, altitude, speed, false, accuracy, accuracy, nmeaSentence, null, locationDataProvider);
		}


		return retLocationData;
	}		
	
	
}
