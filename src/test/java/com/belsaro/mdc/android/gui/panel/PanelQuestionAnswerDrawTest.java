/*
 * Opens a question with QuestionOpener using 14, the value the stored FileToSend's idd must carry,
 * and taps its signature preview. It then runs the drawing activity started for a result: it picks
 * red on the colour wheel, draws one stroke, finishes, and hands the result back to the question
 * by hand. Next it moves to 35, advances, confirms the dialog, and checks that exactly one
 * FileToSend record exists with a non-empty file under the app's files directory. touch builds,
 * dispatches and recycles single MotionEvents.
 */
package com.belsaro.mdc.android.gui.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belsaro.android.lib.gui.widget.signature.DrawView;
import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.FrmDrawAndSignatureCapture;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.QuestionOpener;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.FileToSend;

@RunWith(RobolectricTestRunner.class)
public class PanelQuestionAnswerDrawTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception { server = new TestServer(); }

	@After
	public void tearDown() { server.stop(); }

	@Test
	public void drawingInAPickedColourIsKeptAsFileToSend() throws Exception {
		FrmQuestion frm = QuestionOpener.open(server, 14).get();
		frm.findViewById(R.id.imgSignPreview).performClick();
		IntentForResult started = shadowOf(frm).getNextStartedActivityForResult();
		// visible() attaches the window so views are measured; without it the wheel's measured
		// width below would be 0.
		FrmDrawAndSignatureCapture draw = Robolectric.buildActivity(FrmDrawAndSignatureCapture.class, started.intent).setup().visible().get();
		QuestionOpener.settle(2);
		// The drawing surface is the first child of the signContent container.
		DrawView sheet = (DrawView) ((ViewGroup) draw.findViewById(R.id.signContent)).getChildAt(0);

		// colour menu: a touch on the wheel's ring at angle 0 (red), then on the centre to confirm
		shadowOf(draw).clickMenuItem(4);
		QuestionOpener.settle(1);
		View wheel = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		wheel = ((ViewGroup) wheel).getChildAt(0);
		// c is half the wheel's width and serves as both x and y of the centre, so the wheel is
		// taken to be square; a 200 px wheel gives centre (100, 100).
		int c = wheel.getMeasuredWidth() / 2;
		// For that 200 px wheel the touch lands at (195, 100), on the ring straight right of the
		// centre.
		touch(wheel, MotionEvent.ACTION_DOWN, wheel.getMeasuredWidth() - 5, c);
		// A down and an up on the centre confirm the chosen colour.
		touch(wheel, MotionEvent.ACTION_DOWN, c, c);
		touch(wheel, MotionEvent.ACTION_UP, c, c);
		// ARGB for opaque red: alpha FF, red FF, green and blue 00.
		assertEquals(0xFFFF0000, sheet.getColor());

		// Down, move and up make one stroke from (10, 10) through (40, 30) to (60, 50).
		touch(sheet, MotionEvent.ACTION_DOWN, 10, 10);
		touch(sheet, MotionEvent.ACTION_MOVE, 40, 30);
		touch(sheet, MotionEvent.ACTION_UP, 60, 50);
		shadowOf(draw).clickMenuItem(6);
		QuestionOpener.settle(5);
		assertTrue(draw.isFinishing());
		// The draw activity's result code and intent are passed to the question by hand, as the
		// test doesn't route results between activities itself.
		shadowOf(frm).receiveResult(started.intent, shadowOf(draw).getResultCode(), shadowOf(draw).getResultIntent());

		QuestionOpener.goTo(frm, 35);
		frm.asyncNext();
		QuestionOpener.settle(5);
		QuestionOpener.clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
		QuestionOpener.settle(10);
		Vector files = AppDb.getInstance().getDAOFactory().getDAOFileToSend().getRecord();
		assertEquals(1, files.size());
		FileToSend f = (FileToSend) files.get(0);
		assertEquals(14, f.getIdd());
		// The stored path is relative to the files directory; a positive length shows that the
		// drawing was written out.
		assertTrue(new File(frm.getFilesDir(), f.getFilePath()).length() > 0);
	}

	private static void touch(View v, int action, float x, float y) {
		// The same uptime is used as both down time and event time, and the meta state is 0, so
		// each event stands alone.
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
