/*
 * Stand-in for Google Cloud Messaging's GCMBroadcastReceiver: written from the app's subclass, not the
 * real library. It hands each push intent (registration or message) to the intent service whose class
 * the subclass names.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(intent);
		serviceIntent.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(serviceIntent);
	}

	/** The intent service that gets the push intents: by default GCMIntentService in the app's package. */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
