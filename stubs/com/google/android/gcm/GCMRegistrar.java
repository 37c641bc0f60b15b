/*
 * Stand-in for Google Cloud Messaging's GCMRegistrar: written from the app's calls, not the real library.
 * No push service is contacted: register makes a registration id, keeps it in SharedPreferences and
 * delivers it as the push service would, in a registration broadcast that the app's GCMBroadcastReceiver
 * passes on to its GCMIntentService.
 */
package com.google.android.gcm;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The stand-in serves every device, so there is nothing to refuse. */
	public static void checkDevice(Context context) {
	}

	/** The stand-in needs nothing from the manifest beyond the app's receiver. */
	public static void checkManifest(Context context) {
	}

	/** The id handed out by register, or "" before the first registration. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Makes a new registration id, keeps it and broadcasts it to the app's package, where the
	 * GCMBroadcastReceiver starts the GCMIntentService with it (onRegistered).
	 */
	public static void register(Context context, String... senderIds) {
		String regId = "standin-" + UUID.randomUUID().toString();
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();

		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.sendBroadcast(intent);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
