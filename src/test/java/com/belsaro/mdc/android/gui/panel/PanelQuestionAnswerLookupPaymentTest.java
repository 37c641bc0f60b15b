/*
 * Checks the payment question of "Voucher payment". With the POS package installed in the shadow
 * package manager, tapping imgPayment starts an activity for result whose amount extra holds the
 * voucher's amount. The result sent back is saved with the voucher key once the collection is
 * saved. The answers are read with getRecord(15, 1), and exactly one row is expected.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.FrmQuestionTest;
import com.belsaro.mdc.android.gui.QuestionOpener;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.AnswerExt;

@RunWith(RobolectricTestRunner.class)
public class PanelQuestionAnswerLookupPaymentTest {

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

	/** The voucher's amount is charged through the POS app; its answer is kept with the voucher. */
	@Test
	public void voucherPaidThroughThePosIsSaved() throws Exception {
		FrmQuestion frm = QuestionOpener.openInGroup("Voucher payment");
		PackageInfo pos = new PackageInfo();
		pos.packageName = "com.ingenico.setefi";
		// The package is installed before the tap, since the test expects the tap to start an
		// activity for result.
		shadowOf(frm.getPackageManager()).installPackage(pos);
		frm.findViewById(R.id.imgPayment).performClick();
		IntentForResult pay = shadowOf(frm).getNextStartedActivityForResult();
		// The amount extra is text with two decimals: 25.00 for this voucher.
		assertEquals("25.00", pay.intent.getStringExtra("com.setefi.pos.external.pay.amount"));
		// The result comes back as RESULT_OK with an extra named result holding 190; the answer
		// stores the extra's name in val01 and its value in val02.
		shadowOf(frm).receiveResult(pay.intent, Activity.RESULT_OK, new Intent().putExtra("result", 190));
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		FrmQuestionTest.press(frm, FrmQuestionTest.SAVE);
		FrmQuestionTest.answerDialog(AlertDialog.BUTTON_POSITIVE);
		Vector rows = AppDb.getInstance().getDAOFactory().getDAOAnswersExt().getRecord(15, 1);
		assertEquals(1, rows.size());
		AnswerExt result = (AnswerExt) rows.get(0);
		// One string joins keyval, val01 and val02, so the table and key and the result pair are
		// checked together.
		assertEquals("|BUONI|-|B001| result 190", result.getKeyval() + " " + result.getVal01() + " " + result.getVal02());
	}
}
