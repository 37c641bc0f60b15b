/*
 * Checks that a photo taken through the camera app at question 15 is saved as a file to send.
 * shootAndSave taps imgTakePhoto and reads the output URI from the capture intent. It writes a
 * small JPEG there in place of the camera app, returns RESULT_OK, then jumps to question 35,
 * advances, confirms the save dialog and reads FileToSend. The second test first sets
 * mediacaptureurispecs with width as its last parameter and still expects one file.
 */
package com.belsaro.mdc.android.gui.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.QuestionOpener;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.FileToSend;

@RunWith(RobolectricTestRunner.class)
public class PanelQuestionAnswerPhotoTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception { server = new TestServer(); }

	@After
	public void tearDown() { server.stop(); }

	@Test
	public void cameraShotIsKeptAsFileToSend() throws Exception {
		FrmQuestion frm = QuestionOpener.open(server, 15).get();
		Vector files = shootAndSave(frm);
		assertEquals(1, files.size());
		FileToSend f = (FileToSend) files.get(0);
		assertEquals(15, f.getIdd());
		// The stored path is relative to the app's files directory, and the file there must not be
		// empty.
		assertTrue(new File(frm.getFilesDir(), f.getFilePath()).length() > 0);
	}

	@Test
	public void cameraShotIsKeptWhenTheCaptureSpecEndsWithTheWidth() throws Exception {
		FrmQuestion frm = QuestionOpener.open(server, 15).get();
		// The spec is set after the questionnaire opens but before shootAndSave taps the camera
		// button.
		AppParams.getInstance().setValue("mediacaptureurispecs", "height=600&width=800");
		assertEquals(1, shootAndSave(frm).size());
	}

	/** Takes a photo with the camera app, saves the collection and returns the files to send. */
	private static Vector shootAndSave(FrmQuestion frm) throws Exception {
		frm.findViewById(R.id.imgTakePhoto).performClick();
		IntentForResult camera = shadowOf(frm).getNextStartedActivityForResult();
		// The tap must start an image capture intent; its EXTRA_OUTPUT gives the file the picture
		// goes to.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera app writes its picture where the app asked
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(shot)) {
			// A 40 by 30 bitmap compressed as JPEG at quality 90 gives a non-empty file for the
			// size check.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result intent carries no data, so the picture exists only at the output path.
		shadowOf(frm).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		QuestionOpener.goTo(frm, 35);
		// asyncNext advances from question 35; settle(5) lets the dialog appear, the positive
		// button confirms the save, and settle(10) lets the rows be written.
		frm.asyncNext();
		QuestionOpener.settle(5);
		QuestionOpener.clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
		QuestionOpener.settle(10);
		return AppDb.getInstance().getDAOFactory().getDAOFileToSend().getRecord();
	}
}
