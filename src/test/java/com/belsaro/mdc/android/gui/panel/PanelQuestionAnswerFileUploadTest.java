/*
 * Checks that a file picked in the file chooser of question 18 is stored as a file to send once
 * the collection is saved. The test puts an accepted file and a non-accepted file in the public
 * downloads directory. It opens the chooser dialog, asserts that the non-accepted file is not
 * listed and clicks the accepted row. It then jumps to question 35, advances, confirms the dialog
 * and reads the FileToSend table. findList walks the dialog's view tree to reach the list the
 * chooser fills.
 */
package com.belsaro.mdc.android.gui.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.QuestionOpener;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.FileToSend;

@RunWith(RobolectricTestRunner.class)
public class PanelQuestionAnswerFileUploadTest {

	/**
	 * A fresh TestServer is made for each test and stopped in tearDown, so no server outlives its
	 * test.
	 */
	private TestServer server;

	@Before
	public void setUp() throws Exception { server = new TestServer(); }

	@After
	public void tearDown() { server.stop(); }

	@Test
	public void chosenFileIsKeptAsFileToSend() throws Exception {
		// The chooser is expected to list this directory, so the files are created here; mkdirs
		// makes the directory first if it does not exist yet.
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		downloads.mkdirs();
		File offer = new File(downloads, "offer.pdf");
		Files.write(offer.toPath(), "%PDF-1.4".getBytes());
		new File(downloads, "notes.txt").createNewFile(); // not among the accepted kinds

		FrmQuestion frm = QuestionOpener.open(server, 18).get();
		frm.findViewById(R.id.imgChooseFile).performClick();
		// settle gives the click time to show its dialog before getLatestDialog reads it.
		QuestionOpener.settle(1);
		ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// offerRow stays -1 unless a row's item equals offer.pdf; the same loop fails if any row
		// is notes.txt.
		int offerRow = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			assertNotEquals("notes.txt", list.getAdapter().getItem(i));
			if ("offer.pdf".equals(list.getAdapter().getItem(i))) offerRow = i;
		}
		list.performItemClick(null, offerRow, offerRow);

		QuestionOpener.goTo(frm, 35);
		frm.asyncNext();
		QuestionOpener.settle(5);
		QuestionOpener.clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
		QuestionOpener.settle(10);
		// Exactly one FileToSend row is expected, tied to question 18 through idd and holding the
		// absolute path of the picked file.
		Vector files = AppDb.getInstance().getDAOFactory().getDAOFileToSend().getRecord();
		assertEquals(1, files.size());
		FileToSend f = (FileToSend) files.get(0);
		assertEquals(18, f.getIdd());
		assertEquals(offer.getAbsolutePath(), f.getFilePath());
	}

	private static ListView findList(View v) {
		// Depth-first search that returns the first ListView which already has an adapter; a
		// ListView without one is still searched as a ViewGroup, and the result is null when
		// nothing matches.
		if (v instanceof ListView && ((ListView) v).getAdapter() != null) return (ListView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}
}
