/*
 * Schedules periodic automatic syncs with a repeating AlarmManager alarm that fires
 * AppAutoSyncProcessAlarmBroadcastReceiver, which calls back into syncNowHelper. The singleton
 * reference is cleared on every stop and restored on start, so the instance holding the listener
 * is the one the receiver reaches. The interval comes either from the synctype and syncinterval
 * parameters or directly from the caller, and an interval of zero or less only cancels. Syncs run
 * only while no data collection is open.
 */
package com.belsaro.mdc.android.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belsaro.android.lib.log.Log;

import java.util.Date;

public class AppAutoSyncProcess {

	private static AppAutoSyncProcess me = null;
	private AppAutoSyncProcessListener aspl = null;
	private int intervalSec = 0;
	
	//----------------
	// Singleton stuff
	//----------------
	private void _init(boolean create) {
		Log.println("AutoSyncProcess - "+(create?"Created":"Initialized")+" succesfuly.");
	}

	public static AppAutoSyncProcess getInstance() {
		if (me == null) {
			me = new AppAutoSyncProcess();
		}
		return me;
	}
	
	private AppAutoSyncProcess() {
		_init(true);
	}
	
	//------------------
	// Process starting
	//------------------
	public void stopSyncProcess() {
		Log.println("AutoSyncProcess - Stopping.");

		Context context = App.getInstance();
		Intent intent = new Intent(context, AppAutoSyncProcessAlarmBroadcastReceiver.class);
		// Builds the same broadcast intent and request code 0 used when scheduling, so cancel
		// matches and removes the alarm set by startSyncProcess.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);

		// The next getInstance creates a new instance with no listener, unless startSyncProcess
		// restores this one.
		me = null;		// Remove singleton
	}

	public void startSyncProcess(AppAutoSyncProcessListener aspl) {
		int syncMode = AppParams.getInstance().getIntValue("synctype");
		int intervalSec = AppParams.getInstance().getIntValue("syncinterval");
		int iintervalSec = 0;
		// Only sync types 1 and 2 use the configured interval; any other type gives 0, which
		// cancels without rescheduling.
		if ((syncMode == 1) || (syncMode == 2)) iintervalSec = intervalSec;
		
		startSyncProcess(aspl, iintervalSec);
	}
	
	public void startSyncProcess(AppAutoSyncProcessListener aspl, int intervalSec) {
		this.aspl = aspl;
		this.intervalSec = intervalSec;
		
		// Cancels any earlier alarm first so two repeating alarms never run together; this also
		// clears the singleton, which the next line sets back to this instance.
		stopSyncProcess();
		me = this;
		
		if (intervalSec > 0) {
			// Seconds to milliseconds: 300 seconds gives 300000 ms, so the first alarm fires five
			// minutes from now and repeats every five minutes, waking the device if needed.
			int period = intervalSec * 1000;
			Context context = App.getInstance();
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(context, AppAutoSyncProcessAlarmBroadcastReceiver.class);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+period, period, pi);
			Log.println("AutoSyncProcess - Scheduled: "+intervalSec);
		} else {
			Log.println("AutoSyncProcess - not started (Sync interval is 0).");
		}
	}

	
	/**
	 * Starts a sync only when data collection is closed; otherwise the alarm tick is logged and
	 * skipped.
	 */
	void syncNowHelper() {
		AppSyncLog lsu = AppSyncLog.getInstance();
		lsu.addSyncLog(lsu.new LogSync(true, "Auto syncnow.", ""));

		try {
			AppDataCollection adc = AppDataCollection.getInstance();
			if (adc.getDataCollectionStatus() == AppDataCollection.STATUS_DATACOLLECTION_CLOSED) {
				Log.println("AutoSyncProcess - Starting sync... ("+new Date()+")");
				
				AppSyncProcess aSP = AppSyncProcess.getInstance();
				// The listener is told only when startSync reports that a sync actually started;
				// exceptions from the listener are swallowed so they cannot escape into the alarm
				// handling.
				if (aSP.startSync(App.getInstance()) == true) {
					Log.println("AutoSyncProcess - SyncProcess started.");
					if (aspl != null) {
						try { aspl.onAutoSyncProcessStarted(); } catch (Exception E) { };
					}
				}
				
			}
		} catch (Exception E) {
			Log.printException(this, E);
		}
		
	}
	
}
