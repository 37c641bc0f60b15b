/*
 * Each start command saves any settings carried by the intent, then reloads all of them from the
 * database, so the stored values are always the ones used and a sticky restart without an intent
 * falls back to the last ones saved. It then cancels the previous location requests and registers
 * new ones through startTracking, which also decides whether the service runs in the foreground.
 * Incoming fixes pass the age and accuracy filters of onLocationChanged before any of them is
 * written, and onDestroy cancels the requests and the foreground state.
 */
package com.belsaro.mdc.android.advancedfeatures.locationtracker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.advancedfeatures.locationtracker.db.DAOLocationConfig;
import com.belsaro.mdc.android.advancedfeatures.locationtracker.db.DAOLocationData;
import com.belsaro.mdc.android.advancedfeatures.locationtracker.db.LocationDb;
import com.belsaro.mdc.android.advancedfeatures.locationtracker.model.LocationConfig;
import com.belsaro.mdc.android.model.LocationData;

/**
 * Background service started by AppLocation. It keeps the location providers running with the
 * interval and distance it is given and, for tracking (loctype 2), stores each valid position
 * through DAOLocationData. The settings arrive as extras of the start intent and are kept through
 * DAOLocationConfig, so a restart by the system (with no intent) reads them back.
 */
public class LocationService extends Service implements LocationListener {

	// Settings, as AppLocation puts them in the start intent
	private static final String KEY_LOC_TYPE = "loctype";
	private static final String KEY_LOC_MODE = "locmode";
	private static final String KEY_LOC_INTERVAL_SEC = "locintsec";
	private static final String KEY_LOC_VALID_SEC = "locvalidsec";
	private static final String KEY_LOC_ACCURACY_METERS = "locaccurancymeter";
	private static final String KEY_LOC_MIN_DISTANCE = "locmindistance";
	private static final String KEY_LOC_SHOW_NOTIFICATION = "locshownotification";
	/**
	 * These settings are read as integers, and a key missing from the extras is saved as 0 because
	 * Bundle.getInt defaults to 0.
	 */
	private static final String[] INT_KEYS = new String[] { KEY_LOC_TYPE, KEY_LOC_MODE, KEY_LOC_INTERVAL_SEC, KEY_LOC_VALID_SEC, KEY_LOC_ACCURACY_METERS, KEY_LOC_MIN_DISTANCE };

	// loctype: 1 = positions for the data collections only, 2 = tracking (positions stored)
	private static final int LOC_TYPE_TRACKING = 2;
	// locmode: 100 = GPS and network, 101 = GPS only
	private static final int LOC_MODE_GPS_ONLY = 101;

	/**
	 * The same ID is passed to startForeground on every start, so a restart replaces the
	 * notification instead of adding another one.
	 */
	private static final int NOTIFICATION_ID = 4711;
	private static final String NOTIFICATION_CHANNEL_ID = "locationtracker";

	private LocationManager locationManager = null;
	private boolean isTracking = false;

	private int locType = 0;
	/**
	 * Overwritten on every start: getIntConfig yields 0 for a missing mode, and 0 counts as GPS
	 * and network because only 101 selects GPS only.
	 */
	private int locMode = 100;
	private int locIntervalSec = 0;
	private int locValidSec = 0;
	private int locAccuracyMeters = 0;
	private int locMinDistance = 0;
	private boolean locShowNotification = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service, so binding is not supported.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.println("LocationService - start");
		try {
			LocationDb locationDb = LocationDb.getInstance(getApplicationContext());
			DAOLocationConfig daoConfig = locationDb.getDAOLocationConfig();
			// START_STICKY restarts come with a null intent; nothing is saved then, and the last
			// stored settings are used.
			Bundle extras = intent != null ? intent.getExtras() : null;
			if (extras != null) {
				for (String key : INT_KEYS) {
					daoConfig.insertOrReplaceRecord(new LocationConfig(key, String.valueOf(extras.getInt(key))), false);
				}
				daoConfig.insertOrReplaceRecord(new LocationConfig(KEY_LOC_SHOW_NOTIFICATION, String.valueOf(extras.getBoolean(KEY_LOC_SHOW_NOTIFICATION))), false);
			}
			// An exception above leaves the fields at their previous values, and tracking is still
			// restarted with them.
			locType = getIntConfig(daoConfig, KEY_LOC_TYPE);
			locMode = getIntConfig(daoConfig, KEY_LOC_MODE);
			locIntervalSec = getIntConfig(daoConfig, KEY_LOC_INTERVAL_SEC);
			locValidSec = getIntConfig(daoConfig, KEY_LOC_VALID_SEC);
			locAccuracyMeters = getIntConfig(daoConfig, KEY_LOC_ACCURACY_METERS);
			locMinDistance = getIntConfig(daoConfig, KEY_LOC_MIN_DISTANCE);
			LocationConfig lc = daoConfig.getRecord(KEY_LOC_SHOW_NOTIFICATION);
			locShowNotification = lc != null && Boolean.parseBoolean(lc.getValue());
		} catch (Exception e) {
			Log.printException(this, e);
		}

		// New settings replace the running requests
		stopTracking();
		startTracking();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.println("LocationService - stop");
		stopTracking();
		super.onDestroy();
	}

	private int getIntConfig(DAOLocationConfig daoConfig, String key) throws Exception {
		LocationConfig lc = daoConfig.getRecord(key);
		// An absent value and an unparsable value both become 0, and for loctype that stops the
		// service.
		if (lc == null) return 0;
		try {
			return Integer.parseInt(lc.getValue().trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private void startTracking() {
		// loctype 0, which is what a missing or unparsable setting gives, turns tracking off and
		// ends the service.
		if (locType == 0) {
			stopSelf();
			return;
		}
		try {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Negative settings are clamped to 0. For example, an interval of 30 s gives 30000 ms,
			// while 0 asks for updates as often as the provider delivers them.
			long minTimeMs = Math.max(0, locIntervalSec) * 1000L;
			float minDistance = Math.max(0, locMinDistance);
			// Set before the requests, so stopTracking removes the listener even if one provider
			// could not be registered.
			isTracking = true;
			requestUpdates(LocationManager.GPS_PROVIDER, minTimeMs, minDistance);
			if (locMode != LOC_MODE_GPS_ONLY) {
				requestUpdates(LocationManager.NETWORK_PROVIDER, minTimeMs, minDistance);
			}
			// From Android 8 only a foreground service, which shows its notification, keeps
			// tracking once the user leaves the app.
			if (locShowNotification || (locType == LOC_TYPE_TRACKING && Build.VERSION.SDK_INT >= 26)) showNotification();
		} catch (Exception e) {
			Log.printException(this, e);
		}
	}

	private void requestUpdates(String provider, long minTimeMs, float minDistance) {
		try {
			// The listener is this service, so both providers feed onLocationChanged.
			locationManager.requestLocationUpdates(provider, minTimeMs, minDistance, this);
		} catch (Exception e) {
			// e.g. a missing location permission or provider
			Log.printException(this, e);
		}
	}

	private void stopTracking() {
		// Updates are only removed after a startTracking call that got a LocationManager, but
		// stopForeground below runs in every case.
		if (locationManager != null && isTracking) {
			try {
				locationManager.removeUpdates(this);
			} catch (Exception e) {
				Log.printException(this, e);
			}
		}
		isTracking = false;
		// The true argument also removes the notification posted by showNotification.
		stopForeground(true);
	}

	private void showNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) return;
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Channels exist only from Android 8 on. The app's label names the channel, and the
			// low importance keeps it silent.
			nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(getApplicationInfo().icon);
		builder.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()));
		builder.setOngoing(true);
		// Moves the service to the foreground with this ongoing notification.
		startForeground(NOTIFICATION_ID, builder.build());
	}

	/**
	 * Positions older than locvalidsec or less accurate than locaccurancymeter are discarded
	 * (a setting of 0 disables the check); for tracking the others are stored.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location == null) return;
		// For example, with locvalidsec 60 a fix taken 90 s ago gives 90000 > 60000 ms and is
		// dropped.
		if (locValidSec > 0 && (System.currentTimeMillis() - location.getTime()) > locValidSec * 1000L) return;
		// A fix that reports no accuracy passes this check.
		if (locAccuracyMeters > 0 && location.hasAccuracy() && location.getAccuracy() > locAccuracyMeters) return;
		// The other location types only filter fixes here and store nothing.
		if (locType != LOC_TYPE_TRACKING) return;

		try {
			LocationData ld = new LocationData(location.getTime(), location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getSpeed(), false,
					location.getAccuracy(), location.getAccuracy(), "LocationType=" + location.getProvider(), null, location.getProvider());
			// The database is looked up on each fix, and getInstance returns the same instance
			// after the first call.
			DAOLocationData daoData = LocationDb.getInstance(getApplicationContext()).getDAOLocationData();
			daoData.insertRecord(ld, true);
		} catch (Exception e) {
			Log.printException(this, e);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
