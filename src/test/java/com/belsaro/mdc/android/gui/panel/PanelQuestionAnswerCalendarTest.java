/*
 * Tests the planner question of the Appointments questionnaire after a per-test sync.
 * addEventForFirstCustomer opens the add-event dialog, picks the first customer from its nested
 * picker and creates the event. One test selects that event as the answer, saves the questionnaire
 * and checks that the saved answer's key equals the event's key. The other edits the stored event
 * twice and checks that its progressivo reaches 2. Both tests read records back through the DAO
 * factory of the AppDb singleton.
 */
package com.belsaro.mdc.android.gui.panel;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.FrmDataCollectionChoiceTest;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.FrmQuestionTest;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.CalendarEvent;

@RunWith(RobolectricTestRunner.class)
public class PanelQuestionAnswerCalendarTest {

	/**
	 * Taken from the library's R class, where the planner's lists and pickers are looked up,
	 * rather than from the app's R.
	 */
	private static final int LIB_ITEM = com.belsaro.android.lib.R.id.itemValue;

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

	@Test
	public void eventAddedInThePlannerIsTheSavedAnswer() throws Exception {
		FrmQuestion frm = FrmDataCollectionChoiceTest.open("Appointments");
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		assertEquals("Appointment", FrmQuestionTest.question(frm));
		addEventForFirstCustomer(frm);

		ListView events = (ListView) frm.findViewById(com.belsaro.android.lib.R.id.eventList);
		assertEquals(1, events.getAdapter().getCount());
		// The newest event is the last element; its reckey must be the key of the first customer
		// in the picker.
		CalendarEvent stored = (CalendarEvent) AppDb.getInstance().getDAOFactory().getDAOCalendarEvents().getRecord().lastElement();
		assertEquals("C001", stored.getReckey());
		((RadioButton) events.getChildAt(0).findViewById(LIB_ITEM)).performClick();
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		assertEquals("Summary", FrmQuestionTest.question(frm));
		FrmQuestionTest.press(frm, FrmQuestionTest.SAVE);
		FrmQuestionTest.answerDialog(AlertDialog.BUTTON_POSITIVE);

		// the answer keeps the event (key, customer) for the next sync
		AnswerExt saved = (AnswerExt) AppDb.getInstance().getDAOFactory().getDAOAnswersExt().getRecord(11, 1).firstElement();
		assertEquals(stored.getEventkey(), saved.getKeyval());
	}

	@Test
	public void eachEditOfAStoredEventRaisesItsProgressivo() throws Exception {
		FrmQuestion frm = FrmDataCollectionChoiceTest.open("Appointments");
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		addEventForFirstCustomer(frm);

		// edit the stored event twice with the row's edit button and "update"
		ListView events = (ListView) frm.findViewById(com.belsaro.android.lib.R.id.eventList);
		// Each pass opens the edit dialog of the first row and confirms it; two confirmed edits
		// are expected to give a progressivo of 2, one for each update.
		for (int i = 0; i < 2; i++) {
			events.getChildAt(0).findViewById(com.belsaro.android.lib.R.id.btnEditEvent).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idled on every pass so the update finishes before the next edit dialog is looked up
			// as the newest dialog.
			FrmQuestionTest.idle();
		}
		CalendarEvent stored = (CalendarEvent) AppDb.getInstance().getDAOFactory().getDAOCalendarEvents().getRecord().lastElement();
		assertEquals(2, stored.getProgressivo());
	}

	/** The planner's add button, the first customer picked in the event dialog, then "create". */
	private static void addEventForFirstCustomer(FrmQuestion frm) throws Exception {
		frm.findViewById(com.belsaro.android.lib.R.id.imb_add_event).performClick();
		AlertDialog event = (AlertDialog) ShadowDialog.getLatestDialog();
		event.findViewById(com.belsaro.android.lib.R.id.btnSelectItem1).performClick();
		// The event dialog was captured first, because getLatestDialog now returns the customer
		// picker opened on top of it.
		AlertDialog customers = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first matching radio button is the picker's first row.
		customers.findViewById(LIB_ITEM).performClick();
		customers.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		event.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		FrmQuestionTest.idle();
	}
}
