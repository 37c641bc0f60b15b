/*
 * Tests automatic sync scheduling through the AlarmManager shadow. The main choice screen sets a
 * repeating alarm from synctype and syncinterval, other forms cancel it, and firing the alarm's
 * PendingIntent runs a real sync against the TestServer. Each test gets a fresh app and server,
 * and the alarm shadow is taken from the app's AlarmManager in setUp.
 */
package com.belsaro.mdc.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlarmManager;
import android.content.Context;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.gui.FrmConfig;
import com.belsaro.mdc.android.gui.FrmDataCollectionChoice;

@RunWith(RobolectricTestRunner.class)
public class AppAutoSyncProcessTest {

	private TestServer server;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		alarms = shadowOf((AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Sync type 1 every 60 s (FrmConfig's settings): the main screen sets the alarm; when it fires, a sync runs. */
	@Test
	public void alarmSetByTheMainScreenRunsASync() throws Exception {
		AppParams.getInstance().setValue("synctype", 1);
		AppParams.getInstance().setValue("syncinterval", 60);
		Robolectric.buildActivity(FrmDataCollectionChoice.class).setup();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The interval of 60 seconds is scheduled as 60000 ms.
		assertEquals(60000, alarm.getIntervalMs());
		// Clearing the flag makes the wait below detect this sync's end rather than an earlier
		// one.
		AppParams.getInstance().setValue("lastsyncdone", false);

		// Sending the operation delivers its PendingIntent as the alarm firing would.
		alarm.operation.send();
		// The wait needs both conditions, so it does not stop while the sync is still running
		// after the flag is set.
		waitFor(() -> AppParams.getInstance().getBooleanValue("lastsyncdone") && !AppSyncProcess.getInstance().isSyncNow());

		// Questionnaire 1 is present only if the sync really received the sample data.
		assertNotNull(AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().getRecord(1));
	}

	/** A form that does no auto-sync (the configuration) cancels the alarm; sync type 0 sets none. */
	@Test
	public void alarmIsCancelledByOtherFormsAndNotSetForManualSync() throws Exception {
		AppParams.getInstance().setValue("synctype", 2);
		AppParams.getInstance().setValue("syncinterval", 60);
		Robolectric.buildActivity(FrmDataCollectionChoice.class).setup();
		// Setting up the configuration screen cancels the alarm that the main screen had set.
		Robolectric.buildActivity(FrmConfig.class).setup();
		assertNull(alarms.peekNextScheduledAlarm());

		AppParams.getInstance().setValue("synctype", 0);
		Robolectric.buildActivity(FrmDataCollectionChoice.class).setup();
		assertNull(alarms.peekNextScheduledAlarm());
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// This runs at most 300 rounds, each idling the main looper for 100 ms and then sleeping
		// for 100 ms of real time. The sleep lets the sync's own threads run, and the idle runs
		// what they post.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
