/*
 * Saves a Visit report questionnaire as a draft with a note. A fresh main screen must then show
 * one draft on the questionnaire's row. The test opens the drafts picker, picks the draft and
 * resumes it in a new FrmQuestion, which must land on the Customer question with the typed text
 * restored. Each test syncs from its own server first and stops it afterwards.
 */
package com.belsaro.mdc.android.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belsaro.mdc.android.Launcher;
import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.gui.FrmDataCollectionChoice;
import com.belsaro.mdc.android.gui.FrmDataCollectionChoiceTest;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.FrmQuestionTest;
import com.belsaro.mdc.android.gui.smc.R;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireDraftsPickerDialogTest {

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
	public void draftWithNoteIsSavedAndResumed() throws Exception {
		FrmQuestion frm = FrmDataCollectionChoiceTest.open("Visit report");
		((RadioButton) frm.findViewById(R.id.itemValue)).setChecked(true);
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		FrmQuestionTest.type(frm, "ACME");
		FrmQuestionTest.press(frm, FrmQuestionTest.DRAFT);
		// The draft button asks for a note in a dialog; confirming that dialog saves the draft and
		// closes the questionnaire.
		AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) note.findViewById(R.id.txtValue)).setText("call back");
		note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		FrmQuestionTest.idle();
		assertTrue(frm.isFinishing());

		FrmDataCollectionChoice choice = Robolectric.buildActivity(FrmDataCollectionChoice.class).setup().get();
		Launcher.settle(5);
		GridView main = (GridView) choice.findViewById(R.id.questionnairesAndGroupsMainList);
		View row = main.getAdapter().getView(FrmDataCollectionChoiceTest.row(main, "Visit report"), null, main);
		// With one draft the info label ends in " 1"; because of the leading space, a label ending
		// in 11 or 21 does not pass.
		assertTrue(((TextView) row.findViewById(R.id.lblInfo)).getText().toString().endsWith(" 1"));
		// the card button's popup (appcompat's, out of Robolectric's reach): its drafts entry runs this
		java.lang.reflect.Method m = FrmDataCollectionChoice.class.getDeclaredMethod("showBozzeDialog", int.class);
		m.setAccessible(true);
		m.invoke(choice, 10);
		AlertDialog drafts = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("call back", ((TextView) drafts.findViewById(R.id.itemDescription)).getText().toString());
		((RadioButton) drafts.findViewById(R.id.itemValue)).performClick();
		drafts.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Robolectric records the started intent instead of launching it, so the resumed activity
		// is built by hand from that intent.
		Intent next = shadowOf(choice).getNextStartedActivity();
		FrmQuestion resumed = Robolectric.buildActivity(FrmQuestion.class, next).setup().get();
		FrmQuestionTest.idle();
		assertEquals("Customer", FrmQuestionTest.question(resumed));
		assertEquals("ACME", ((EditText) resumed.findViewById(R.id.txtInput)).getText().toString());
	}
}
