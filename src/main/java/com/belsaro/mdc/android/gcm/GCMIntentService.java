/*
 * Handles cloud messaging callbacks for the device: registration, incoming messages and errors. On
 * registration the id is stored in AppParams with a server flag set to 0, and then sent to the
 * server through AppSyncProcess, whose listener sets the flag to 1 only on success. Each message
 * posts a status bar notification whose tap target depends on where this app's package sits among
 * the running tasks. After that the message either starts a sync at once or marks one as pending,
 * depending on the data collection status. Unregistering, deleted messages and error callbacks
 * only log.
 */
package com.belsaro.mdc.android.gcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.gui.FrmStartSplash;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.sync.SyncProcessListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Silences warnings for the older Notification constructor and setLatestEventInfo used in
 * generateNotification.
 */
@SuppressWarnings("deprecation")
public class GCMIntentService extends GCMBaseIntentService {
	
	private static final int NOTIFICATION_CANCEL_TIMEOUT_MS = 15000;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");  // Project ID
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		AppParams.getInstance().setValue("cmregisterid", registrationId);
		// The flag is reset before the server call, so a registration that fails or never
		// completes leaves the new id marked as not yet known to the server.
		AppParams.getInstance().setValue("cmregisteredtomdcserver", 0);

		// register the id on the mdc server
		AppSyncProcess aps = AppSyncProcess.getInstance();
		aps.startCmRegister(context, new SyncProcessListener() {
			@Override
			public void onSyncProcessStartSync() {
			}

			@Override
			public void onSyncProcessEndSync(boolean syncResult) {
			}

			@Override
			public void onSyncProcessEndRegister(boolean registerResult) {
				// Only a successful server registration flips the flag to 1; a failed one leaves
				// it at 0.
				if( registerResult ){
					AppParams.getInstance().setValue("cmregisteredtomdcserver", 1);
				}
			}

			@Override
			public void onSyncProcessEndLogin(boolean loginResult) {
			}

			@Override
			public void onSyncProcessShowMessage(String message) {
			}
			
		});
		
	}
	
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.println("Device unregistered");
	}
 
	@Override
	protected void onMessage(Context context, Intent intent) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

		// A missing or blank displaymessage extra falls back to the localized last-update text
		// followed by the current time, formatted as day/month/year hours:minutes:seconds.
		String notificationText = intent.getExtras().getString("displaymessage");
		if( notificationText == null ){ 
			notificationText = ""; 
		}else{
			notificationText = notificationText.trim();
		}
		if( notificationText.equals("") ){
			notificationText = getString(R.string.msgLastUpdateNotification)+" "+sdf.format(new Date());  
		}
		generateNotification(context, notificationText);
		
		// with data collection status 2 start the sync process to download new data
		if( AppDataCollection.getInstance().getDataCollectionStatus() == AppDataCollection.STATUS_DATACOLLECTION_CLOSED ){
			Log.println("AutoSyncProcess - Starting sync... ("+(new Date())+")");
			AppSyncProcess aSP = AppSyncProcess.getInstance();
			// startSync reports whether the sync actually began, and the start is logged only in
			// that case.
			if( aSP.startSync(App.getInstance()) ){
				Log.println("AutoSyncProcess - SyncProcess started.");			
			}
			
		} else {
			// otherwise only flag the sync as required
			App.getInstance().setSynRequired(true);
		}
		
	}
 
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.println("Received deleted messages notification");
	}
 
	@Override
	public void onError(Context context, String errorId) {
		Log.println("Received error: " + errorId);
	}
 
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.println("Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}
	
	
	/**
	 * Walks the running tasks in the order the ActivityManager returns them and stops at the first
	 * task whose top activity belongs to this app's package. It returns IS_FOREGROUND when that is
	 * the very first task, the top activity's class name when other tasks come before it, and
	 * NOT_FOUND when no task matches, including when the list is empty.
	 */
	private String getCurrentTopActivityClassName(Context context) {
		String className = "NOT_FOUND";
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List< ActivityManager.RunningTaskInfo > task = am.getRunningTasks(Integer.MAX_VALUE);
		int count = 0;
		for( ActivityManager.RunningTaskInfo info : task ){ 
			if( !info.topActivity.getPackageName().equals("com.belsaro.mdc.android.gui.smc") ){
				count ++;
			}else{
				if(count > 0){
					className = info.topActivity.getClassName();
				}else{
					className = "IS_FOREGROUND";
				}
				break;
			}
		}
		return className;
	}
	
	/**
	 * Posts under notification id 1, so each new message replaces the previous one instead of
	 * stacking. The tap target follows getCurrentTopActivityClassName: NOT_FOUND opens the splash
	 * screen, a found class name reopens that activity, and IS_FOREGROUND or a class that cannot
	 * be loaded gets an intent naming no activity.
	 */
	private void generateNotification(Context context, String message) {
		String className = getCurrentTopActivityClassName(context);

		int icon = R.drawable.notification_icon_mdc;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, message, when);
 
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
 
		String title = context.getString(R.string.appName);
		
		Intent notificationIntent = null;
		if( className.equals("NOT_FOUND") ){
			notificationIntent = new Intent(context, FrmStartSplash.class);
		}else if( className.equals("IS_FOREGROUND") ){
			notificationIntent = new Intent("");
		}else{
			Class cls = null;
			// Any failure to load the class leaves cls null, which sends control to the fallback
			// branch.
			try { cls = Class.forName(className); } catch (Exception e) {}
			if( cls != null ){
				notificationIntent = new Intent(context, cls);
			}else{
				notificationIntent = new Intent("");
			}
		}
		
		if (notificationIntent != null) {
			
			// open the activity
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent intent = PendingIntent.getActivity(context, 0,  notificationIntent, 0);
	 
			notification.setLatestEventInfo(context, title, message, intent);
			// FLAG_AUTO_CANCEL removes the notification once the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
	 
			notificationManager.notify(1, notification);
		}

	}
	
}
