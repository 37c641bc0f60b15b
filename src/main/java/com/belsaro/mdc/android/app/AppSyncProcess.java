/*
 * Runs sync, login and device-registration processes and tracks whether a sync or login is under
 * way. Each start method builds a fresh SyncProcessImpl, registers this object first and then an
 * optional caller listener, and starts it. The end callbacks from that process clear the busy
 * flag. Sync and login refuse to start while syncNow is set, while a register starts regardless.
 */
package com.belsaro.mdc.android.app;

import android.content.Context;

import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.sync.SyncProcess;
import com.belsaro.mdc.android.sync.SyncProcessListener;

public class AppSyncProcess implements SyncProcessListener {

	private static AppSyncProcess me = null;
	
	private SyncProcessImpl sp = null;
	
	/**
	 * Set only once startSync or startLogin has returned without throwing; cleared by the
	 * end-of-sync and end-of-login callbacks.
	 */
	private boolean syncNow = false;
	
	private AppSyncProcess() {
		syncNow = false;
	}
	
	public static AppSyncProcess getInstance() {
		if (me == null) me = new AppSyncProcess();
		return me;
	}
	
	public boolean startSync(Context ctx) {
		return startSync(ctx, null);
	}
	/**
	 * If sp.startSync() throws, the exception is logged, syncNow stays false and false is
	 * returned, so a later call can try again.
	 */
	public boolean startSync(Context ctx, SyncProcessListener spl) {
		boolean bRet = false;
		if (!syncNow) {
			sp = new SyncProcessImpl(ctx);
			sp.addSyncProcessListener(this);
			if (spl != null) sp.addSyncProcessListener(spl);
			try {
				sp.startSync();
				syncNow = true;
				bRet = true;
			}
			catch (Exception E) {Log.printException(this, E);}
		}
		else {
			Log.println("AppSyncProcess.startSync - Can't start (sync now).");
		}
		return bRet;
	}
	public boolean startLogin(Context ctx) {
		return startLogin(ctx, null);
	}
	public boolean startLogin(Context ctx, SyncProcessListener spl) {
		boolean bRet = false;
		if (!syncNow) {
			sp = new SyncProcessImpl(ctx);
			sp.addSyncProcessListener(this);
			if (spl != null) sp.addSyncProcessListener(spl);
			try {
				sp.startLogin();
				syncNow = true;
				bRet = true;
			}
			catch (Exception E) {Log.printException(this, E);}
		}
		else {
			Log.println("AppSyncProcess.startLogin - Can't start (login now).");
		}
		return bRet;
	}
	public boolean startCmRegister(Context ctx) {
		return startCmRegister(ctx, null);
	}
	/**
	 * Replaces sp even while a sync or login is running, so later addSyncProcessListener calls
	 * attach to the register process instead.
	 */
	public boolean startCmRegister(Context ctx, SyncProcessListener spl) {
		boolean bRet = false;
		sp = new SyncProcessImpl(ctx);
		sp.addSyncProcessListener(this);
		if (spl != null) sp.addSyncProcessListener(spl);
		try {
			sp.startCmRegister();
			bRet = true;
		}
		catch (Exception E) {Log.printException(this, E);}
		return bRet;
	}
	public boolean isSyncNow() {
		return syncNow;
	}
	/**
	 * Does nothing before the first start; after it, the listener goes only to the most recently
	 * created process.
	 */
	public void addSyncProcessListener(SyncProcessListener spl) {
		if (sp != null) sp.addSyncProcessListener(spl);
	}
	
	@Override
	public void onSyncProcessStartSync() {
		Log.println("AppSyncProcess - Sync process started.");		
	}
	@Override
	public void onSyncProcessShowMessage(String msg) {

	}
	@Override
	public void onSyncProcessEndSync(boolean allRecived) {
		// Cleared whatever allRecived is, and the app is marked as no longer needing a sync.
		syncNow = false;
		App.getInstance().setSynRequired(false);
		Log.println("AppSyncProcess - Sync process terminated.");
	}
	@Override
	public void onSyncProcessEndLogin(boolean logined) {
		syncNow = false;
		Log.println("AppSyncProcess - Login process terminated.");
	}
	@Override
	public void onSyncProcessEndRegister(boolean registered) {
		// A register never sets syncNow, so its end leaves a running sync or login marked.
		Log.println("AppSyncProcess - Register process terminated.");
	}
	
	/**
	 * Stores the update flag and download URL on App when the server asks for a newer app.
	 */
	private class SyncProcessImpl extends SyncProcess {
		private Context context;
		public SyncProcessImpl(Context context) {
			super(context);
		}
		@Override
		public void updateAppRequired(String appDownloadUrl) {
			Log.println("AppUpdateRequired ; " + appDownloadUrl);
			App.getInstance().setUpdateAppRequired(true, appDownloadUrl);
		}		
	}
}
