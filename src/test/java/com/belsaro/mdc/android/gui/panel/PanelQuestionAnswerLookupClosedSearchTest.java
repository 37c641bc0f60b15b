/*
 * Two tests of lookup questions. The first replaces Geocoder with ShadowTwoCitiesGeocoder and
 * places the device near the Milano point through a simulated network location. It expects the
 * "Shops map" map to show the device marker plus one shop marker, and expects that shop's key to
 * be stored for question 14 once its info window is picked. The second sets the condition |BC|
 * through changeQuestion, then checks that the barcode button of Price is shown and starts
 * FrmBarcode.
 */
package com.belsaro.mdc.android.gui.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.FrmBarcode;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.FrmQuestionTest;
import com.belsaro.mdc.android.gui.QuestionOpener;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.AnswerExt;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PanelQuestionAnswerLookupClosedSearchTest.ShadowTwoCitiesGeocoder.class)
public class PanelQuestionAnswerLookupClosedSearchTest {

	/** The host's part: the device's geocoding service, which places Milan near the device and Turin 125 km away. */
	@Implements(Geocoder.class)
	public static class ShadowTwoCitiesGeocoder {
		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			// Each call returns exactly one address, whose first line is the queried name,
			// whatever maxResults is.
			Address a = new Address(Locale.ITALY);
			a.setAddressLine(0, name);
			// Names containing Milano get 45.4642, 9.19; any other name gets 45.0703, 7.6869.
			a.setLatitude(name.contains("Milano") ? 45.4642 : 45.0703);
			a.setLongitude(name.contains("Milano") ? 9.19 : 7.6869);
			return Collections.singletonList(a);
		}
	}

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		server.sync(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The shops within 10 km of the device are markers on the map; tapping one's info window answers. */
	@Test
	public void shopPickedOnTheMapIsSaved() throws Exception {
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Enables the network provider so the location simulated below is delivered through it.
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		FrmQuestion frm = QuestionOpener.openInGroup("Shops map");
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(45.47);
		here.setLongitude(9.18);
		// The device is at 45.47, 9.18, close to the Milano point and far from the other, so only
		// the Milano shop falls within the 10 km radius.
		shadowOf(location).simulateLocation(here);
		FrmQuestionTest.idle();
		SupportMapFragment fragment = (SupportMapFragment) frm.getSupportFragmentManager().findFragmentByTag("map_fragment");
		GoogleMap map = fragment.getMap();
		assertEquals(2, map.getMarkers().size()); // where the device is, and the shop in Milan
		// Index 1 is taken as the shop, with the device marker first in the list.
		map.getMarkers().get(1).showInfoWindow();
		// Clicking the fragment's view stands for the tap on the shown info window, which answers
		// with that marker's shop.
		fragment.getView().performClick();
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		FrmQuestionTest.press(frm, FrmQuestionTest.SAVE);
		FrmQuestionTest.answerDialog(AlertDialog.BUTTON_POSITIVE);
		String saved = null;
		for (Object o : AppDb.getInstance().getDAOFactory().getDAOAnswersExt().getRecord()) {
			// If question 14 had several rows, the last one read would be kept; the expected
			// keyval gives the table and the key of the shop.
			if (((AnswerExt) o).getIdq() == 14) saved = ((AnswerExt) o).getKeyval();
		}
		assertEquals("|NEGOZI|-|N001|", saved);
	}

	/** A search that must be filled by barcode shows the barcode button, and tapping it opens the scanner. */
	@Test
	public void mandatoryBarcodeSearchOpensTheScanner() throws Exception {
		// The condition is changed before the questionnaire opens, so the opened question already
		// carries |BC|.
		QuestionOpener.changeQuestion(2, 2, q -> q.setCondizione("|BC|"));
		FrmQuestion frm = PanelQuestionAnswerLookupTest.openLookupsQuestionnaire();
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		assertEquals("Price", FrmQuestionTest.question(frm));

		View barcode = frm.findViewById(R.id.btnSearchBarcode);
		assertEquals(View.VISIBLE, barcode.getVisibility());
		assertTrue(barcode.isClickable());
		barcode.performClick();
		// Nothing is scanned; the test only checks that the next activity started is FrmBarcode.
		assertEquals(FrmBarcode.class.getName(), shadowOf(frm).getNextStartedActivity().getComponent().getClassName());
	}
}
