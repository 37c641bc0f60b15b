/*
 * Records each auto-sync alarm in the sync log, then asks the auto-sync singleton to try a sync.
 */
package com.belsaro.mdc.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppAutoSyncProcessAlarmBroadcastReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
		AppSyncLog lsu = AppSyncLog.getInstance();
		lsu.addSyncLog(lsu.new LogSync(true, "Received alarm.", ""));
		
		// If the singleton was cleared or the process restarted, a fresh instance is created with
		// no listener, so the sync still runs without notification.
		AppAutoSyncProcess.getInstance().syncNowHelper();
    }

}
