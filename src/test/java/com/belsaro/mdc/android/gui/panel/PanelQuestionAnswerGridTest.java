/*
 * Exercises the grid answer panel of the sample questionnaires: the live total in txtSum, the
 * refusal of an out-of-range value on Next, the decrement step on a decimal row, and how a text
 * row with separator characters is stored. cell reaches the EditText of a grid row by its index
 * inside listLayoutResult. Each test opens its questionnaire through helpers of other test
 * classes, after setUp has synced the app with the TestServer.
 */
package com.belsaro.mdc.android.gui.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.gui.FrmDataCollectionChoiceTest;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.FrmQuestionTest;
import com.belsaro.mdc.android.gui.QuestionOpener;
import com.belsaro.mdc.android.gui.smc.R;

/** Grid totals (|TO|) and the grid's range check, on "Hours" (decimal grid, max 8) of the sample "Appointments". */
@RunWith(RobolectricTestRunner.class)
public class PanelQuestionAnswerGridTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		// The sync loads the sample questionnaires into the app before any test opens one.
		server.sync(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static EditText cell(FrmQuestion frm, int row) {
		// The row index counts the children of listLayoutResult, so the first row is 0; each row
		// layout holds its own itemValue field.
		return (EditText) ((LinearLayout) frm.findViewById(R.id.listLayoutResult)).getChildAt(row).findViewById(R.id.itemValue);
	}

	@Test
	public void totalFollowsTheRowsAndAValueOverTheMaximumIsRefused() throws Exception {
		FrmQuestion frm = FrmDataCollectionChoiceTest.open("Appointments");
		assertEquals("Hours", FrmQuestionTest.question(frm));
		cell(frm, 0).setText("1.5");
		cell(frm, 1).setText("9");
		// The total is the sum of the rows shown with two decimals: 1.5 + 9 gives 10.50.
		assertEquals("Totale: 10.50", ((TextView) frm.findViewById(R.id.txtSum)).getText().toString());

		// 9 is over the maximum of 8, so Next stays on Hours and shows a dialog, which is then
		// dismissed with its positive button.
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		assertEquals("Hours", FrmQuestionTest.question(frm));
		AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(refused.isShowing());
		refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		cell(frm, 1).setText("2");
		// After row 1 is corrected to 2, the total is 1.5 + 2 = 3.50, and Next moves on to
		// Appointment.
		assertEquals("Totale: 3.50", ((TextView) frm.findViewById(R.id.txtSum)).getText().toString());
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		assertEquals("Appointment", FrmQuestionTest.question(frm));
	}

	@Test
	public void decrementOnADecimalRowGivesTheExactValue() throws Exception {
		FrmQuestion frm = FrmDataCollectionChoiceTest.open("Appointments");
		cell(frm, 0).setText("2.3");
		((LinearLayout) frm.findViewById(R.id.listLayoutResult)).getChildAt(0).findViewById(R.id.btnDec).performClick();
		// btnDec subtracts one: 2.3 - 1 must read exactly 1.3, with no floating-point tail in the
		// text.
		assertEquals("1.3", cell(frm, 0).getText().toString());
	}

	/** Separators typed into a text row don't cut its value or move the later rows when the question is shown again. */
	@Test
	public void aTextRowWithSeparatorsKeepsTheLaterRowsInPlace() throws Exception {
		FrmQuestion frm = QuestionOpener.openInGroup("Sample questionnaire");
		QuestionOpener.goTo(frm, 9);
		// The pipe and the closing brace are dropped from the stored value, so going back shows
		// abc in row 0 while row 1 still holds d.
		cell(frm, 0).setText("a|b}c");
		cell(frm, 1).setText("d");
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		FrmQuestionTest.press(frm, FrmQuestionTest.PREV);
		assertEquals("Text grid", FrmQuestionTest.question(frm));
		assertEquals("abc", cell(frm, 0).getText().toString());
		assertEquals("d", cell(frm, 1).getText().toString());
	}
}
