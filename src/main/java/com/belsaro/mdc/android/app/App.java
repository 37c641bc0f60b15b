/*
 * Android application object that keeps a static reference to itself, set in onCreate, so
 * getInstance returns null until the platform has created it. startup brings up the shared
 * singletons in order (parameters first, then database, clock, sync log, speech, auto sync),
 * measures the screen, starts location tracking and handles push registration. shutDown releases
 * those same services. The remaining fields are process-wide flags and ids that screens set and
 * read through the accessors; they live only in memory and reset when the process restarts.
 */
package com.belsaro.mdc.android.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.gui.FrmStartSplash;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.sync.SyncProcessListener;

import java.io.File;

public class App extends Application {
	
	private static App me = null;
	private boolean refreshQuestionnairesCounterRequired = false;
	private boolean adminUserLogged = false;
	private int externalIdq = 0;
	private double screenInches = 0;
	private boolean updateAppRequired = false;
	private String updateAppDownloadUrl = "";
	private boolean syncRequired = false;
	private int forceReopenQuestionnaireIdq = 0;
	
	/**
	 * Immutable pair of the update flag and its download URL, built by getUpdateAppInfo as a
	 * snapshot; a later setUpdateAppRequired call does not change an instance already handed out.
	 */
	public class UpdateAppInfo {
		
		private boolean updateRequired = false;
		private String downloadUrl = "";
		
		public UpdateAppInfo(boolean updateRequired, String downloadUrl) {
			super();
			this.updateRequired = updateRequired;
			this.downloadUrl = downloadUrl;
		}

		public boolean isUpdateRequired() {
			return updateRequired;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}
	}
	
	public static App getInstance(){
		return me;
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before anything calls getInstance or startup, since those rely on this
		// reference being set.
		me = this;
	}
	
	
	public void startup(){
		Log.println("APP Initializing");
		
		// disabilita il keep-alive delle connessioni HTTP
		System.setProperty("http.keepAlive", "false");
		
		AppParams params = AppParams.getInstance();
		// Fills blank parameters with defaults before the other singletons are created, because
		// they may read these values.
		params.setDefaultValuesIfAreBlanck();
		AppDb.getInstance();
		AppDateTime.getInstance();
		// Clears the in-memory sync log left from any earlier startup in the same process.
		AppSyncLog.getInstance().clear();
		AppTtsProcess.getInstance();
		AppAutoSyncProcess asp = AppAutoSyncProcess.getInstance();
		// Cancels any pending auto-sync alarm and drops that singleton, so a later
		// startSyncProcess schedules from a clean state.
		asp.stopSyncProcess();
		
		File downloadFolder = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME+"/");
		// mkdirs also creates any missing parent folders; its result is not checked.
		if (!downloadFolder.exists()) downloadFolder.mkdirs();
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// Width and height are converted from pixels to inches before squaring; for example, 720
		// px at 320 dpi gives 2.25 in, which becomes 5.0625.
		double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
		// Pythagoras gives the diagonal: with a 1280 px height at 320 dpi (4 in, squared 16),
		// sqrt(5.0625 + 16) is about 4.59 inches.
		screenInches = Math.sqrt(x+y);
		Log.println("Screen inches: "+(x)+" "+(y)+" "+screenInches);

		AppLocation appLocation = AppLocation.getInstance();
		appLocation.startLocationTrackerIfNecessary();
		
		// Server push
		try { 
			// Both checks throw when the device or manifest lacks push support; the catch below
			// turns that into a short toast, and startup carries on.
			GCMRegistrar.checkDevice(this); 
			GCMRegistrar.checkManifest(this); 
			// An empty registration id means the device has not registered yet, so a new
			// registration is requested; otherwise the existing id is sent to the server.
			if (GCMRegistrar.getRegistrationId(this).equals("")) { 
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID"); 
			} else {
				// già registrato: memorizziamo il regId sul server MDC
				AppSyncProcess aps = AppSyncProcess.getInstance();
				// Only the register-completion callback does anything; the other callbacks are
				// left empty on purpose for this one-off call.
				aps.startCmRegister(this, new SyncProcessListener() {
					@Override
					public void onSyncProcessStartSync() {};
					@Override
					public void onSyncProcessShowMessage(String message) {};
					@Override
					public void onSyncProcessEndSync(boolean anyDataReceived) {};
					@Override
					public void onSyncProcessEndLogin(boolean isLoginValid) {};
					@Override
					public void onSyncProcessEndRegister(boolean isSuccess) {
						if (isSuccess) {
							// OK! registrazione su server MDC
							AppParams.getInstance().setValue("cmregisteredtomdcserver", 1);
						}
					}
				});
			} 
		} catch (Exception E) {
			Toast.makeText(this, "Device don't support CGM.", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void shutDown(){
		Log.println("MDC APPLICATION - shutDown()");

		// Each step has its own try block, so a failure in one service does not skip shutting down
		// the rest.
		try { AppAutoSyncProcess.getInstance().stopSyncProcess();
		} catch (Exception E){ }

		try { AppTtsProcess.getInstance().shutdown();
		} catch (Exception E){ }

		try { AppDb.getInstance().close();
		} catch (Exception E){ }

		try {		
			AppLocation appLocation = AppLocation.getInstance();
			// Stop location manager only if "must run in background" is not active
			if (!AppParams.getInstance().getBooleanValue("locbackground")) appLocation.stopLocationTracker();
		} catch (Exception E){ }
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.println("MDC APPLICATION - onLowMemory()");
	}
	

	public boolean isRefreshQuestionnairesCounterRequired() {
		return refreshQuestionnairesCounterRequired;
	}

	public void setRefreshQuestionnairesCounterRequired(boolean refreshQuestionnairesCounterRequired) {
		this.refreshQuestionnairesCounterRequired = refreshQuestionnairesCounterRequired;
	}

	public boolean isAdminUserLogged() {
		return adminUserLogged;
	}

	public void setAdminUserLogged(boolean adminUserLogged) {
		this.adminUserLogged = adminUserLogged;
	}

	public int getExternalIdq() {
		return externalIdq;
	}

	public void setExternalIdq(int externalIdq) {
		this.externalIdq = externalIdq;
	}

	public void setUpdateAppRequired(boolean updateAppRequired, String updateAppDownloadUrl) {
		this.updateAppRequired = updateAppRequired;
		this.updateAppDownloadUrl = updateAppDownloadUrl;
		Log.println("setUpdateAppRequired "+updateAppRequired+" url "+updateAppDownloadUrl);
	}
	
	public UpdateAppInfo getUpdateAppInfo() {
		// Builds a new snapshot on each call.
		return new UpdateAppInfo(updateAppRequired, updateAppDownloadUrl);
	}

	public void setSynRequired(boolean syncRequired) {
		this.syncRequired = syncRequired;
	}

	public boolean isSyncRequired() {
		return syncRequired;
	}

	public double getScreenInches() {
		return screenInches;
	}
	
	public void setForceReopenQuestionnaireIdq(int idq) {
		forceReopenQuestionnaireIdq = idq;
	}
	
	public int getForceReopenQuestionnaireIdq() {
		return forceReopenQuestionnaireIdq;
	}

	public String getVersionStr() {
		String str = "";
		try {
			final PackageManager pm = getPackageManager();
			// Looks up the installed package by its fixed name; if the lookup throws, the
			// exception is logged and the empty string is returned.
			PackageInfo pi = pm.getPackageInfo("com.belsaro.mdc.android.gui.smc", 0);
			str = pi.versionName;
		} catch (Exception E) {
			Log.printException(this, E);
		}
		return str;
	}
	
    public void createShorcutIcon() {
		Intent shortcutIntent = new Intent(getApplicationContext(), FrmStartSplash.class);
		// CLEAR_TOP makes the shortcut bring back an existing splash activity and close any
		// activities above it, rather than stacking a new copy.
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);          
		
		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Link MDC");
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher));
		// The shortcut is requested by broadcasting to the launcher's install-shortcut action;
		// whether it is added depends on the launcher.
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(addIntent);
	}
}
