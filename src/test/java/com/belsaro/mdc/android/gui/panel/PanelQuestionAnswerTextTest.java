/*
 * Drives the sample "Visit report" through its first questions to the date, time and date-time
 * answers. It sets values in the dtInput DatePicker and the tmInput TimePicker, then steps back
 * with Prev to check that each question shows again what was entered. shown formats whichever
 * pickers are on screen as year-month-day and hour:minute without zero padding, and leaves out the
 * part of a missing picker. The date-time answer is also checked to be stored as a value with two
 * pipe-separated parts.
 */
package com.belsaro.mdc.android.gui.panel;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.gui.FrmDataCollectionChoiceTest;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.FrmQuestionTest;
import com.belsaro.mdc.android.gui.smc.R;

/** Date, time and date-time answers of the sample "Visit report": stored form and read back on return. */
@RunWith(RobolectricTestRunner.class)
public class PanelQuestionAnswerTextTest {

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

	private static DatePicker date(FrmQuestion frm) {
		// findViewById gives null when the current question has no date picker, and shown relies
		// on that to leave the date part out.
		return (DatePicker) frm.findViewById(R.id.dtInput);
	}

	private static TimePicker time(FrmQuestion frm) {
		return (TimePicker) frm.findViewById(R.id.tmInput);
	}

	private static String shown(FrmQuestion frm) {
		DatePicker d = date(frm);
		TimePicker t = time(frm);
		// getMonth is zero-based, so one is added; a missing date picker leaves an empty date
		// part, so a time-only question yields a leading space, as in " 7:5".
		return (d == null ? "" : d.getYear() + "-" + (d.getMonth() + 1) + "-" + d.getDayOfMonth())
				+ (t == null ? "" : " " + t.getCurrentHour() + ":" + t.getCurrentMinute());
	}

	@Test
	public void dateAndTimeAnswersAreStoredAndShownAgainOnReturn() throws Exception {
		FrmQuestion frm = FrmDataCollectionChoiceTest.open("Visit report");
		((RadioButton) frm.findViewById(R.id.itemValue)).setChecked(true);
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		FrmQuestionTest.type(frm, "ACME");
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		assertEquals("Visit date", FrmQuestionTest.question(frm));
		// updateDate takes a zero-based month, so 1 is the second month; txtDay follows the picker
		// and shows the abbreviated weekday of the chosen day.
		date(frm).updateDate(2024, 1, 29);
		assertEquals("Thu", ((TextView) frm.findViewById(R.id.txtDay)).getText().toString());
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		time(frm).setCurrentHour(7);
		time(frm).setCurrentMinute(5);
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		assertEquals("Next visit", FrmQuestionTest.question(frm));
		// Month 11 is the twelfth month, which shown prints as 12 on the way back.
		date(frm).updateDate(2023, 11, 31);
		time(frm).setCurrentHour(23);
		time(frm).setCurrentMinute(59);
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		assertEquals("Notes", FrmQuestionTest.question(frm));

		AppDataCollection dc = AppDataCollection.getInstance();
		FrmQuestionTest.press(frm, FrmQuestionTest.PREV);
		assertEquals("2023-12-31 23:59", shown(frm));
		// The stored date-time value splits on the pipe into exactly two parts.
		assertEquals(2, dc.getCurrentQuestion().getAnswer().getVal().split("\\|").length);
		FrmQuestionTest.press(frm, FrmQuestionTest.PREV);
		// A single-digit hour and minute are printed unpadded.
		assertEquals(" 7:5", shown(frm));
		FrmQuestionTest.press(frm, FrmQuestionTest.PREV);
		assertEquals("2024-2-29", shown(frm));
	}
}
