/*
 * Turns spoken alerts on the way the server's configuration would, opens question 2 through
 * QuestionOpener and presses next without answering. It then checks that the last text spoken
 * through TextToSpeech is the answer-required message. tearDown switches speakalerts back to 0
 * before stopping the server.
 */
package com.belsaro.mdc.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.QuestionOpener;
import com.belsaro.mdc.android.gui.smc.R;

@RunWith(RobolectricTestRunner.class)
public class AppTtsProcessTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception { server = new TestServer(); }

	@After
	public void tearDown() {
		AppParams.getInstance().setValue("speakalerts", 0);
		server.stop();
	}

	@Test
	public void alertOfAnUnansweredRequiredQuestionIsSpoken() throws Exception {
		// the setting as the server's configuration sends it
		AppParams.getInstance().setValue("speakalerts", 1);
		FrmQuestion frm = QuestionOpener.open(server, 2).get();
		// The next step runs asynchronously, so settling lets the refusal and its spoken alert
		// happen before the shadow is read.
		frm.asyncNext();
		QuestionOpener.settle(5);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals(frm.getString(R.string.msgFrmQuestionAnswerRequired), tts.getLastSpokenText());
	}
}
