/*
 * After a sync from a per-test server, pairs a Bluetooth printer and opens the lookups
 * questionnaire. It picks an article, steps through menu actions until a summary PDF is built, and
 * checks the PDF's article form field. It then saves, prints from the dialog that follows and
 * checks the printed text. Finally it confirms, and checks that the activity finishes and that the
 * last extended answer stores the PDF's file name. Pairing, print capture, text lookup and idling
 * come from helpers in FrmRecordDetailTest and PanelQuestionAnswerLookupTest.
 */
package com.belsaro.mdc.android.gui.dialog;

import static com.belsaro.mdc.android.gui.FrmRecordDetailTest.pairPrinter;
import static com.belsaro.mdc.android.gui.FrmRecordDetailTest.printed;
import static com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupTest.findText;
import static com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupTest.idle;
import static com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupTest.openLookupsQuestionnaire;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.AnswerExt;
import com.itextpdf.text.pdf.PdfReader;

@RunWith(RobolectricTestRunner.class)
public class PrintDataCollectionSummaryDialogTest {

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
	public void theSummaryPdfHoldsTheAnswersAndTheSummaryIsPrintedAfterSaving() throws Exception {
		BluetoothDevice printer = pairPrinter();
		AppParams.getInstance().setValue("printerid", "Printer [00:11:22:33:44:55]");
		FrmQuestion frm = openLookupsQuestionnaire();
		findText(frm.getWindow().getDecorView(), "A002").performClick();
		shadowOf(frm).clickMenuItem(4); // the price
		idle();
		shadowOf(frm).clickMenuItem(4); // the summary: template downloaded, mapping script run, PDF filled
		idle();
		File pdf = null;
		// The last .pdf found in the files directory is kept; if there is none, pdf stays null and
		// the reader call below throws.
		for (File f : frm.getFilesDir().listFiles()) if (f.getName().endsWith(".pdf")) pdf = f;
		// getAcroFields reads the filled form; its article field must hold the code tapped above.
		assertEquals("A002", new PdfReader(pdf.getAbsolutePath()).getAcroFields().getField("article"));

		shadowOf(frm).clickMenuItem(4); // save
		idle();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		String text = printed(printer, dlg.findViewById(R.id.btnPrint));
		// The headings are matched together with their CRLF ending, which proves each one is a
		// whole line of the printout.
		assertTrue(text, text.contains("Lookups\r\n") && text.contains("Sample\r\n"));
		assertTrue(text, text.contains("Article\r\n") && text.contains("A002"));
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(frm.isFinishing());
		// The PDF's answer is taken as the last extended answer stored; its first value must be
		// the name of the PDF file checked above.
		AnswerExt pdfAnswer = (AnswerExt) AppDb.getInstance().getDAOFactory().getDAOAnswersExt().getRecord().lastElement();
		assertEquals(pdf.getName(), pdfAnswer.getVal01());
	}
}
