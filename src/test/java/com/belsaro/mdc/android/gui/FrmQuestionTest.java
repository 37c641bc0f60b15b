/*
 * Walks the visit report through each of its question types and saves it, then checks the stored
 * answers in the database. The static helpers press menu items, run the main looper, read the
 * question text, type into the input and click dialog buttons. Other tests call them to drive
 * FrmQuestion, so they share these timings. Moving to another question happens later on the main
 * looper, so every press is followed by idle.
 */
package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belsaro.mdc.android.Launcher;
import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.Answer;

@RunWith(RobolectricTestRunner.class)
public class FrmQuestionTest {

	/**
	 * Options menu item ids of the question screen, passed to press.
	 */
	public static final int PREV = 3, NEXT = 4, SAVE = 5, DRAFT = 2;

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

	/** Presses a menu item of the question screen and lets the delayed move run. */
	public static void press(FrmQuestion frm, int item) throws Exception {
		shadowOf(frm).clickMenuItem(item);
		idle();
	}

	/**
	 * Three rounds, each advancing the main looper's clock by one second and then calling
	 * Launcher.settle with 2, so messages delayed up to about three seconds get to run.
	 */
	public static void idle() throws Exception {
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Launcher.settle(2);
		}
	}

	public static String question(FrmQuestion frm) {
		return ((TextView) frm.findViewById(R.id.txtQuestion)).getText().toString();
	}

	public static void type(FrmQuestion frm, String text) {
		((EditText) frm.findViewById(R.id.txtInput)).setText(text);
	}

	/** Presses the given button of the dialog on screen. */
	public static void answerDialog(int button) throws Exception {
		// Takes the most recently shown dialog and casts it to AlertDialog to reach its buttons.
		Dialog d = ShadowDialog.getLatestDialog();
		((AlertDialog) d).getButton(button).performClick();
		idle();
	}

	@Test
	public void visitReportIsFilledWithEveryTypeAndSaved() throws Exception {
		FrmQuestion frm = FrmDataCollectionChoiceTest.open("Visit report");
		assertEquals("Shift", question(frm));
		((RadioButton) frm.findViewById(R.id.itemValue)).setChecked(true);
		press(frm, NEXT);
		type(frm, "ACME");
		press(frm, NEXT);
		type(frm, "5");
		press(frm, NEXT);
		type(frm, "2.5");
		press(frm, NEXT);
		assertEquals("Visit date", question(frm));
		// Three presses pass the date and the next two questions without typing; only the
		// following question, Notes, is checked.
		press(frm, NEXT);
		press(frm, NEXT);
		press(frm, NEXT);
		assertEquals("Notes", question(frm));
		type(frm, "All fine");
		press(frm, NEXT);
		((CheckBox) frm.findViewById(R.id.itemValue)).setChecked(true);
		press(frm, NEXT);
		assertEquals("Boxes", question(frm));
		((EditText) frm.findViewById(R.id.itemValue)).setText("3");
		press(frm, NEXT);
		// 5 visitors: the function question does not jump, the message follows
		assertEquals("Thank you", question(frm));
		press(frm, NEXT);
		assertEquals("Summary", question(frm));
		// Saving asks for confirmation; the positive button finishes the screen.
		press(frm, SAVE);
		answerDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(frm.isFinishing());

		Map<Integer, String> saved = new HashMap<Integer, String>();
		// Keeps the stored answers of questionnaire 10 keyed by question id, so a later answer
		// with the same idd would replace an earlier one.
		for (Object o : AppDb.getInstance().getDAOFactory().getDAOAnswers().getRecord()) {
			Answer a = (Answer) o;
			if (a.getIdq() == 10) saved.put(a.getIdd(), a.getVal());
		}
		assertEquals("ACME", saved.get(2));
		assertEquals("5", saved.get(3));
		// Eleven distinct question ids must have a stored answer.
		assertEquals(11, saved.size());
	}
}
