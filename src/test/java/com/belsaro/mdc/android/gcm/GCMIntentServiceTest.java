/*
 * Follows the push path with Robolectric standing in for the system: a broadcast only records a
 * started service, runNextService then runs that intent as GCMIntentService on the test thread,
 * and waitFor polls while idling the main looper for work that finishes later. One test checks
 * that the registration id reaches the server's cmregister.properties and AppParams. The other
 * checks that a received message posts a notification and runs a sync.
 */
package com.belsaro.mdc.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.google.android.gcm.GCMRegistrar;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private TestServer server;
	private App app;

	@Before
	public void setUp() throws Exception {
		server = new TestServer(); // App.startup asks the push service for an id
		app = App.getInstance();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The id the push service hands out on App.startup reaches the sync server through GCMIntentService. */
	@Test
	public void registrationIdFromStartupReachesTheServer() throws Exception {
		// The first started service is the registration that App.startup asked for.
		runNextService();
		String regId = GCMRegistrar.getRegistrationId(app);
		// The server's file is read only after the flag turns 1, once the registration has been
		// sent.
		waitFor(() -> AppParams.getInstance().getIntValue("cmregisteredtomdcserver") == 1);

		Properties registered = new Properties();
		try (FileInputStream in = new FileInputStream(new File(server.stateDir, "cmregister.properties"))) {
			registered.load(in);
		}
		assertEquals(regId, registered.getProperty("agent"));
		assertEquals(regId, AppParams.getInstance().getStringValue("cmregisterid"));
	}

	/** A push message shows its text in a notification and, with no collection open, runs a sync. */
	@Test
	public void pushMessageNotifiesAndSyncs() throws Exception {
		// Clearing the flag first means the wait at the end can only pass on the sync this message
		// starts.
		AppParams.getInstance().setValue("lastsyncdone", false);
		ShadowLooper.idleMainLooper();
		// Dropping the registration's service intent lets runNextService pick the one started by
		// the message.
		shadowOf(app).clearStartedServices(); // the registration's
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("displaymessage", " New visits "));
		runNextService();

		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		// The text arrives with blanks around it and is shown trimmed.
		assertEquals("New visits", shadowOf(notification).getContentText().toString());
		// The sync must both have been recorded as done and no longer be running.
		waitFor(() -> AppParams.getInstance().getBooleanValue("lastsyncdone") && !AppSyncProcess.getInstance().isSyncNow());
	}

	/** The host's part: the broadcast reaches GCMBroadcastReceiver, which starts GCMIntentService; run it. */
	private void runNextService() {
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		// handleIntent runs the service's work at once on the test thread, where a device would
		// use the service's worker thread.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 300 rounds, each advancing the main looper by 100 ms and sleeping 100 ms of real
		// time.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		// The condition is checked once more, so running out of rounds fails with "timed out".
		assertTrue("timed out", condition.getAsBoolean());
	}
}
