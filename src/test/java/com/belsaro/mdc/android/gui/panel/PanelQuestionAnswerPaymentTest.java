/*
 * Tests the POS payment of question 33, whose amount comes from the article picked at question 23.
 * startPosPayment picks A004, goes to 33, installs the POS package, taps imgPayment and returns
 * the activity started for result. One test returns RESULT_OK and saves the collection, then
 * expects the result pair in the answer row read with getRecord(1, 33). The other returns
 * RESULT_CANCELED and expects the payment to show as still to do, with its amount.
 */
package com.belsaro.mdc.android.gui.panel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.QuestionOpener;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.AnswerExt;

@RunWith(RobolectricTestRunner.class)
public class PanelQuestionAnswerPaymentTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception { server = new TestServer(); }

	@After
	public void tearDown() { server.stop(); }

	@Test
	public void posPaymentOfTheChosenArticleIsStoredInTheAnswer() throws Exception {
		// The questionnaire opens at question 23, where startPosPayment picks the article.
		FrmQuestion frm = QuestionOpener.open(server, 23).get();
		IntentForResult pay = startPosPayment(frm);
		assertEquals("com.setefi.pos.external.pay", pay.intent.getAction());
		// 10.00 is the amount charged for A004, sent as two-decimal text.
		assertEquals("10.00", pay.intent.getStringExtra("com.setefi.pos.external.pay.amount"));
		shadowOf(frm).receiveResult(pay.intent, Activity.RESULT_OK, new Intent().putExtra("result", 190));

		// Jump to question 35 and advance to save; the first settle lets the dialog appear, the
		// positive button confirms it, and the second settle lets the save finish writing.
		QuestionOpener.goTo(frm, 35);
		frm.asyncNext();
		QuestionOpener.settle(5);
		QuestionOpener.clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
		QuestionOpener.settle(10);
		// Exactly one answer row is expected under the keys 1 and 33, with the extra's name in
		// val01 and its value in val02.
		Vector rows = AppDb.getInstance().getDAOFactory().getDAOAnswersExt().getRecord(1, 33);
		assertEquals(1, rows.size());
		AnswerExt result = (AnswerExt) rows.get(0);
		assertEquals("result", result.getVal01());
		assertEquals("190", result.getVal02());
	}

	@Test
	public void cancelledPosPaymentLeavesThePaymentToDo() throws Exception {
		FrmQuestion frm = QuestionOpener.open(server, 23).get();
		IntentForResult pay = startPosPayment(frm);
		// backing out of the POS app returns no result intent
		shadowOf(frm).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
		// The field shows the to-do message, a space and the amount still to charge.
		assertEquals(frm.getString(R.string.msgPosPaymentToDo) + " 10.00", ((TextView) frm.findViewById(R.id.itemValue)).getText().toString());
	}

	/** Question 33 charges the amount of the article chosen in question 23: picks A004 and taps the POS payment. */
	private static IntentForResult startPosPayment(FrmQuestion frm) throws Exception {
		((CompoundButton) PanelQuestionAnswerLookupTest.findText(frm.getWindow().getDecorView(), "A004")).performClick();
		QuestionOpener.goTo(frm, 33);
		PackageInfo pos = new PackageInfo();
		pos.packageName = "com.ingenico.setefi";
		shadowOf(frm.getPackageManager()).installPackage(pos);
		frm.findViewById(R.id.imgPayment).performClick();
		// Returns the started intent still unanswered, so each test sends back its own result.
		return shadowOf(frm).getNextStartedActivityForResult();
	}
}
