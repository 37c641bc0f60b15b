/*
 * After a sync from a per-test server, fills in and saves a Visit report questionnaire. It then
 * opens a fresh main screen, reaches that questionnaire's card popup and picks its history entry.
 * It checks that the history dialog lists exactly one copy and that tapping it starts FrmPdfView
 * on a PDF file. Opening, answering and navigating rely on helpers from
 * FrmDataCollectionChoiceTest and FrmQuestionTest, and Launcher.settle lets background work and
 * the looper catch up.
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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belsaro.mdc.android.Launcher;
import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.gui.FrmDataCollectionChoice;
import com.belsaro.mdc.android.gui.FrmDataCollectionChoiceTest;
import com.belsaro.mdc.android.gui.FrmPdfView;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.FrmQuestionTest;
import com.belsaro.mdc.android.gui.smc.R;

@RunWith(RobolectricTestRunner.class)
public class LocalCopiesHistoryPickerDialogTest {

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
	public void savedCopyIsListedInTheHistoryAndOpens() throws Exception {
		FrmQuestion frm = FrmDataCollectionChoiceTest.open("Visit report");
		((RadioButton) frm.findViewById(R.id.itemValue)).setChecked(true);
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		FrmQuestionTest.type(frm, "ACME");
		// Presses next until the question reads Summary; the cap of 12 presses makes a changed
		// questionnaire fail instead of looping forever.
		for (int i = 0; i < 12 && !"Summary".equals(FrmQuestionTest.question(frm)); i++) FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		FrmQuestionTest.press(frm, FrmQuestionTest.SAVE);
		FrmQuestionTest.answerDialog(AlertDialog.BUTTON_POSITIVE);

		// the card button of the questionnaire's row, then the history entry of its popup
		FrmDataCollectionChoice choice = Robolectric.buildActivity(FrmDataCollectionChoice.class).setup().get();
		Launcher.settle(5);
		GridView main = (GridView) choice.findViewById(R.id.questionnairesAndGroupsMainList);
		int visit = FrmDataCollectionChoiceTest.row(main, "Visit report");
		main.setSelection(visit); // scrolled to, as a user would, when below the screen
		Launcher.settle(1);
		// row gives an adapter position, while getChildAt counts only the visible children, so the
		// first visible position is subtracted after the scroll.
		main.getChildAt(visit - main.getFirstVisiblePosition()).findViewById(R.id.btnCard).performClick();
		ListView popup = (ListView) shadowOf(choice.getApplication()).getLatestPopupWindow().getContentView();
		// The history entry is the popup's second item; the next assertion pins its label, so a
		// reordered menu fails clearly.
		int storico = 1;
		assertEquals(choice.getString(R.string.lblShowStorico), popup.getAdapter().getItem(storico).toString());
		// No item view is passed; the position and the id are both the index.
		popup.performItemClick(null, storico, storico);
		Launcher.settle(2);

		// today's copy is listed; a tap on it opens the PDF viewer on that file
		AlertDialog history = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView copies = (ListView) history.findViewById(com.belsaro.android.lib.R.id.eventList);
		// Exactly one entry is expected: the copy saved earlier in this test.
		assertEquals(1, copies.getAdapter().getCount());
		copies.getAdapter().getView(0, null, copies).findViewById(com.belsaro.android.lib.R.id.itemValueReported).performClick();
		Intent next = shadowOf(choice).getNextStartedActivity();
		assertEquals(FrmPdfView.class.getName(), next.getComponent().getClassName());
		String path = next.getStringExtra(FrmPdfView.KEY_EXTRA_LOCAL_FILE_PATH);
		// The pattern pins the shape of the saved PDF's name: "10_", eight digits, then two more
		// digit groups joined by underscores, ending in ".pdf"; on failure the path itself is the
		// message.
		assertTrue(path, path.matches(".*/10_\\d{8}_\\d+_\\d+\\.pdf"));
		FrmPdfView pdf = Robolectric.buildActivity(FrmPdfView.class, next).setup().get();
		// Only the prefix is checked, so the page count of the file is left open.
		assertTrue(((TextView) pdf.findViewById(R.id.txtPage)).getText().toString().startsWith("1/"));
	}
}
