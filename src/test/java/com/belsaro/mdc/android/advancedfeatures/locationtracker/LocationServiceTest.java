/*
 * Tests location handling. With loctype 2, the start screen starts LocationService, which stores
 * fixes in LocationDb only when they are accurate enough and which runs in the foreground. With
 * loctype 1, a question screen shows the GPS state and saves the position in its answer. All fixes
 * are fed in through Robolectric's LocationManager shadow. tearDown sets loctype back to 0 so that
 * tracking is off for the next test.
 */
package com.belsaro.mdc.android.advancedfeatures.locationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import android.content.DialogInterface;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;

import com.belsaro.mdc.android.Launcher;
import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.QuestionOpener;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.Answer;
import com.belsaro.mdc.android.advancedfeatures.locationtracker.db.LocationDb;
import com.belsaro.mdc.android.app.AppLocation;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.FrmStartSplash;
import com.belsaro.mdc.android.model.LocationData;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

	@After
	public void tearDown() { AppParams.getInstance().setValue("loctype", 0); }

	@Test
	public void trackingStartsWithTheAppAndStoresPositions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// tracking as the server's configuration sets it
		AppParams params = AppParams.getInstance();
		// Type 2 turns tracking on. The accuracy limit of 50 m is what separates the two fixes
		// below: 10 m is kept and 500 m is dropped.
		params.setValue("loctype", 2);
		params.setValue("locints", 10);
		params.setValue("locpositionvalidsec", 60);
		params.setValue("locpositionaccuracymeters", 50);
		params.setValue("locmode", 101);
		// Robolectric only records the services the app starts, so the test takes the recorded
		// intent and builds the service from it.
		Robolectric.buildActivity(FrmStartSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
		Launcher.settle(10);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
		// The arguments are flags 0 and start id 1.
		Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix(45.46, 9.19, 10));
		// This advances the main looper by 11 seconds, which is longer than the 10 set in locints,
		// before the second fix arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		shadowOf(lm).simulateLocation(fix(45.47, 9.20, 500)); // less accurate than 50 m: dropped
		Launcher.settle(2);

		// The table holds one row, and its values match the first fix.
		Vector rows = LocationDb.getInstance(app).getDAOLocationData().getRecord();
		assertEquals(1, rows.size());
		LocationData stored = (LocationData) rows.get(0);
		assertEquals(45.46, stored.getLatitude(), 1e-9);
		assertEquals(9.19, stored.getLongitude(), 1e-9);
		assertEquals("gps", stored.getProvider());
	}

	/** Tracking runs as a foreground service, which the system leaves running once the user leaves the app. */
	@Test
	public void trackingRunsInTheForeground() {
		Application app = RuntimeEnvironment.getApplication();
		AppParams.getInstance().setValue("loctype", 2);
		AppLocation.getInstance().startLocationTrackerIfNecessary();
		// startLocationTrackerIfNecessary only records the start intent, so the service is created
		// and started by hand in order to check its foreground notification.
		LocationService service = Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		assertNotNull(shadowOf(service).getLastForegroundNotification());
	}

	@Test
	public void dataCollectionShowsAndStoresThePosition() throws Exception {
		// The server is stopped in finally, so a failed assertion does not leave it running.
		TestServer server = new TestServer();
		try {
			AppParams.getInstance().setValue("loctype", 1);
			LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
			shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			shadowOf(lm).simulateLocation(fix(45.46, 9.19, 10));
			ActivityController<FrmQuestion> c = QuestionOpener.open(server, 35);
			FrmQuestion frm = c.get();
			Thread.sleep(1200); // GuiGpsWatcher looks once a second
			// Settling after the sleep lets the watcher's update reach the GPS label on the main
			// looper.
			QuestionOpener.settle(1);
			assertEquals(" GPS ", ((TextView) frm.findViewById(R.id.textInfoGps)).getText().toString());
			frm.asyncNext();
			QuestionOpener.settle(5);
			// The positive button confirms the dialog that moving on brings up.
			QuestionOpener.clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
			QuestionOpener.settle(10);
			c.pause();
			Vector answers = AppDb.getInstance().getDAOFactory().getDAOAnswers().getRecord(1, 999999999);
			assertEquals(1, answers.size());
			// Only the start of the answer value is checked. It holds the coordinates as key=value
			// pairs joined by '&'.
			assertTrue(((Answer) answers.get(0)).getVal().startsWith("lat=45.46&lng=9.19&"));
		} finally {
			server.stop();
		}
	}

	/**
	 * Builds a GPS fix stamped with the current wall-clock time and the current elapsed-realtime
	 * time, so an age check on either clock sees a fix that is 0 seconds old.
	 */
	private static Location fix(double lat, double lng, float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}
}
