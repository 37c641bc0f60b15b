/*
 * Routes incoming cloud messaging broadcasts to this package's GCMIntentService by returning its
 * fully qualified class name.
 */
package com.belsaro.mdc.android.gcm;

import android.content.Context;

public class GCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver{

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.belsaro.mdc.android.gcm.GCMIntentService";
	}
	
}
