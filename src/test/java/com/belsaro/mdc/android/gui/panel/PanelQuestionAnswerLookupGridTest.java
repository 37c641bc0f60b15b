/*
 * Covers the "Quantities" lookup grid of the "Lookup grid" questionnaire. A quantity is typed for
 * each article row, saved and read back as the AnswerExt rows of question 12. A range set on the
 * question refuses values outside it. quantity finds a row by its article text and returns that
 * row's itemValue field; it is package-visible so other tests can reuse it.
 */
package com.belsaro.mdc.android.gui.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.FrmQuestionTest;
import com.belsaro.mdc.android.gui.QuestionOpener;
import com.belsaro.mdc.android.model.AnswerExt;

@RunWith(RobolectricTestRunner.class)
public class PanelQuestionAnswerLookupGridTest {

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

	/** The quantity typed next to a row of the lookup table. */
	static EditText quantity(FrmQuestion frm, String row) {
		View text = PanelQuestionAnswerLookupTest.findText(frm.getWindow().getDecorView(), row);
		return (EditText) ((View) text.getParent().getParent()).findViewById(com.belsaro.mdc.android.gui.smc.R.id.itemValue);
	}

	@Test
	public void quantitiesPerArticleAreSavedInTheAnswers() throws Exception {
		FrmQuestion frm = QuestionOpener.openInGroup("Lookup grid");
		assertEquals("Quantities", FrmQuestionTest.question(frm));
		quantity(frm, "A002").setText("3");
		quantity(frm, "A003").setText("5");
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		FrmQuestionTest.press(frm, FrmQuestionTest.SAVE);
		FrmQuestionTest.answerDialog(AlertDialog.BUTTON_POSITIVE);
		Map<String, String> saved = new HashMap<String, String>();
		for (Object o : AppDb.getInstance().getDAOFactory().getDAOAnswersExt().getRecord()) {
			AnswerExt a = (AnswerExt) o;
			if (a.getIdq() == 12) saved.put(a.getKeyval(), a.getVal01());
		}
		// Copying into a TreeMap sorts the keys, so the string has a fixed order.
		assertEquals("{|ARTICOLI|-|A002|=3, |ARTICOLI|-|A003|=5}", new java.util.TreeMap<String, String>(saved).toString());
	}

	/** With a range 1|500 from the server, a quantity above the maximum or below the minimum keeps the question with the invalid-value message. */
	@Test
	public void aQuantityOutOfTheRangeIsRefusedWithAMessage() throws Exception {
		// azionep2 becomes 1|500, which the dialog text shows read as minimum 1 and maximum 500.
		QuestionOpener.changeQuestion(12, 1, q -> q.setAzionep2("1|500"));
		FrmQuestion frm = QuestionOpener.openInGroup("Lookup grid");
		// Every row first gets a valid 1, so only the value put into A002 can make the question
		// invalid.
		for (String row : new String[] { "A001", "A002", "A003", "A004" }) quantity(frm, row).setText("1");
		// 900 is above 500 and 0 is below 1; each must keep the question on Quantities and show
		// the message, and the dialog is dismissed before the next try.
		for (String outOfRange : new String[] { "900", "0" }) {
			quantity(frm, "A002").setText(outOfRange);
			FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
			assertEquals("Quantities", FrmQuestionTest.question(frm));
			Dialog refused = ShadowDialog.getLatestDialog();
			assertTrue(refused.isShowing());
			assertNotNull(PanelQuestionAnswerLookupTest.findText(refused.getWindow().getDecorView(), "Invalid value min : 1.0 max : 500.0"));
			FrmQuestionTest.answerDialog(AlertDialog.BUTTON_POSITIVE);
		}
		// 3 lies within 1..500, so Next now leaves for Summary.
		quantity(frm, "A002").setText("3");
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		assertEquals("Summary", FrmQuestionTest.question(frm));
	}
}
