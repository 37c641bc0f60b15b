package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.gui.smc.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrmMapsTest.ShadowStreetGeocoder.class)
public class FrmMapsTest {

	/** The host's part: the device's geocoding service, which knows one street (Robolectric's answers only per Geocoder instance). */
	@Implements(Geocoder.class)
	public static class ShadowStreetGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address a = new Address(Locale.ITALY);
			a.setAddressLine(0, "Via Roma 1");
			a.setAddressLine(1, "20121 Milano");
			a.setLatitude(latitude);
			a.setLongitude(longitude);
			return Collections.singletonList(a);
		}
	}

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The map shows where the device is with its address; a tap on that address answers the question. */
	@Test
	public void addressPickedOnTheMapIsTheAnswer() throws Exception {
		FrmQuestion frm = QuestionOpener.walkTo(server, "Text (map)").get();
		frm.findViewById(R.id.imgTakeMapsAddress).performClick();
		// the host's part: Robolectric's activity reports no focused view unless told, a device's its window's
		shadowOf(frm).setCurrentFocus(frm.getWindow().getCurrentFocus());
		IntentForResult pick = shadowOf(frm).getNextStartedActivityForResult();
		// the host's part: the device's location is on and finds where it is
		LocationManager location = (LocationManager) frm.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		FrmMaps maps = Robolectric.buildActivity(FrmMaps.class, pick.intent).setup().get();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(45.4642);
		here.setLongitude(9.19);
		shadowOf(location).simulateLocation(here);
		QuestionOpener.settle(2);
		maps.getSupportFragmentManager().findFragmentById(R.id.map).getView().performClick();
		shadowOf(frm).receiveResult(pick.intent, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		assertEquals("Via Roma 1 20121 Milano", AppDataCollection.getInstance().getAnswerValueOfQuestion(38));
	}
}

