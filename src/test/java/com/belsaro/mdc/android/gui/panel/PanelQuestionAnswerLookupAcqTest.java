/*
 * Fills one acquisition-form row of the "Lookup form" questionnaire. Clicking the A002 label opens
 * the row; its acqTxt field gets a quantity and its acqSpinn spinner opens a lookup dialog, where
 * a search by name narrows the results to one shop. After Next, Save and the confirmation, the
 * test collects the saved AnswerExt rows of question 13 into a sorted map keyed by keyval and
 * compares the whole map as text.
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.FrmQuestionTest;
import com.belsaro.mdc.android.gui.QuestionOpener;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.AnswerExt;

@RunWith(RobolectricTestRunner.class)
public class PanelQuestionAnswerLookupAcqTest {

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

	/** The form of an article is opened by its label; its shop is chosen in the lookup dialog, searched by name. */
	@Test
	public void acquisitionFormIsFilledWithARecordPickedInTheDialog() throws Exception {
		FrmQuestion frm = QuestionOpener.openInGroup("Lookup form");
		View label = PanelQuestionAnswerLookupTest.findText(frm.getWindow().getDecorView(), "A002");
		label.performClick();
		// The label's grandparent is the row layout holding acqTxt and acqSpinn, so both fields
		// are looked up there and not in the whole window.
		View row = (View) label.getParent().getParent();
		((EditText) row.findViewById(R.id.acqTxt)).setText("4");
		long t = SystemClock.uptimeMillis();
		// The spinner is opened by an ACTION_UP touch event rather than performClick; both the
		// down time and the event time are t.
		row.findViewById(R.id.acqSpinn).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		FrmQuestionTest.idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		View dialogRoot = dialog.getWindow().getDecorView();
		((EditText) dialogRoot.findViewById(R.id.txtSearch)).setText("Central");
		dialogRoot.findViewById(R.id.btnSearch).performClick();
		FrmQuestionTest.idle();
		// The search for Central must leave exactly one result in panelResult before N001 is
		// clicked.
		assertEquals(1, ((ViewGroup) dialogRoot.findViewById(R.id.panelResult)).getChildCount());
		PanelQuestionAnswerLookupTest.findText(dialogRoot, "N001").performClick();
		FrmQuestionTest.idle();
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		FrmQuestionTest.press(frm, FrmQuestionTest.SAVE);
		FrmQuestionTest.answerDialog(AlertDialog.BUTTON_POSITIVE);
		// A TreeMap sorts its keys, so the printed map has a fixed order for the string
		// comparison.
		java.util.Map<String, String> saved = new java.util.TreeMap<String, String>();
		for (Object o : AppDb.getInstance().getDAOFactory().getDAOAnswersExt().getRecord()) {
			AnswerExt a = (AnswerExt) o;
			// Each value joins val01 and val02 with a space: the quantity row holds 4, and the
			// shop row holds the table NEGOZI and the key N001.
			if (a.getIdq() == 13) saved.put(a.getKeyval(), a.getVal01() + " " + a.getVal02());
		}
		// one row a field filled: the quantity, and the shop as table and key
		assertEquals("{|ARTICOLI|-|A002|-|a|-|2|-|3|=4 , |ARTICOLI|-|A002|-|a|-|2|-|4|=NEGOZI N001}", saved.toString());
	}
}
