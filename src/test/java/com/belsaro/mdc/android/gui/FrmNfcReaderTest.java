/*
 * Reads a tag through FrmNfcReader while a paired Bluetooth reader supplied by KdcManagerTest
 * feeds it data. FrmQuestion starts the reader screen for a result, and the test moves the screens
 * through the same lifecycle a device would: it pauses the question screen, runs the reader screen
 * until it finishes, pauses that and resumes the question screen, then hands the result back.
 * After that it checks the stored answer and that the status line follows the reader connecting
 * and then disconnecting. tearDown closes the KdcManager singleton before stopping the server, so
 * no reader connection carries into later tests.
 */
package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.widget.TextView;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.advancedfeatures.kdcbarcode.KdcManager;
import com.belsaro.mdc.android.advancedfeatures.kdcbarcode.KdcManagerTest;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.smc.R;

@RunWith(RobolectricTestRunner.class)
public class FrmNfcReaderTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
	}

	@After
	public void tearDown() {
		KdcManager.getInstance(RuntimeEnvironment.getApplication()).close();
		server.stop();
	}

	/** The tag read on the NFC screen becomes the answer; back on the questionnaire the reader reports there again. */
	@Test
	public void tagReadIsTheAnswerAndTheReaderComesBack() throws Exception {
		OutputStream reader = KdcManagerTest.pairedReader();
		// The parameter holds a device name followed by the reader's address in brackets.
		AppParams.getInstance().setValue("kdcbtaddress", "KDC350 [" + KdcManagerTest.ADDRESS + "]");
		ActivityController<FrmQuestion> c = QuestionOpener.walkTo(server, "Text (NFC)");
		FrmQuestion frm = c.get();
		frm.findViewById(R.id.imgTakeNfc).performClick();
		// the host's part: Robolectric's activity reports no focused view unless told, a device's its window's
		shadowOf(frm).setCurrentFocus(frm.getWindow().getCurrentFocus());
		IntentForResult read = shadowOf(frm).getNextStartedActivityForResult();
		// The question screen is paused before the reader screen is set up, keeping only one
		// activity in front.
		c.pause();
		ActivityController<FrmNfcReader> nfc = Robolectric.buildActivity(FrmNfcReader.class, read.intent).setup();
		// The newline ends the read; the text before it is the answer expected below.
		reader.write("04A219\n".getBytes());
		// Waits until the reader screen is finishing once the written data has reached it.
		KdcManagerTest.waitForReader(() -> nfc.get().isFinishing());
		assertTrue(nfc.get().isFinishing());
		nfc.pause();
		c.resume();
		// The result is delivered by hand because the two activities were built separately and
		// Robolectric does not pass it back between them.
		shadowOf(frm).receiveResult(read.intent, shadowOf(nfc.get()).getResultCode(), shadowOf(nfc.get()).getResultIntent());
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		// The answer is read only after NEXT has been pressed on the question.
		assertEquals("04A219", AppDataCollection.getInstance().getAnswerValueOfQuestion(37));

		TextView status = (TextView) frm.findViewById(R.id.txtSummaryKdc);
		assertEquals("KDC " + frm.getString(R.string.msgKdcConnected), status.getText().toString());
		// Closing the reader's stream must switch the status to the disconnected message;
		// startsWith allows text after it.
		reader.close();
		KdcManagerTest.waitForReader(() -> status.getText().toString().startsWith("KDC " + frm.getString(R.string.msgKdcDisconnected)));
		assertTrue(status.getText().toString().startsWith("KDC " + frm.getString(R.string.msgKdcDisconnected)));
	}
}
