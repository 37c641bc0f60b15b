/*
 * Holds helpers used by other panel tests, plus one test of a closed lookup.
 * openLookupsQuestionnaire starts FrmDataCollectionChoice, clicks the Lookups entry of its grid
 * and builds FrmQuestion from the intent that click started. idle alternates Launcher.settle with
 * advancing the main looper. findText searches a view tree depth-first for the first TextView
 * containing a text. The test picks A002, moves through the questions with menu item 4 and checks
 * the saved answers.
 */
package com.belsaro.mdc.android.gui.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.belsaro.mdc.android.Launcher;
import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.FrmDataCollectionChoice;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.AnswerExt;

@RunWith(RobolectricTestRunner.class)
public class PanelQuestionAnswerLookupTest {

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

	/** Opens the "Lookups" questionnaire from the main screen, as a user does. */
	public static FrmQuestion openLookupsQuestionnaire() throws Exception {
		// setup drives the activity to resumed, and Launcher.settle lets its loading finish before
		// the grid is read.
		FrmDataCollectionChoice choice = Robolectric.buildActivity(FrmDataCollectionChoice.class).setup().get();
		Launcher.settle();
		clickItem((GridView) choice.findViewById(R.id.questionnairesAndGroupsMainList), "Lookups");
		// The click only records the intent on the shadow; the test takes it from there and builds
		// FrmQuestion with it itself.
		Intent next = shadowOf(choice).getNextStartedActivity();
		FrmQuestion frm = Robolectric.buildActivity(FrmQuestion.class, next).setup().get();
		idle();
		return frm;
	}

	public static void idle() throws Exception {
		// Each of the ten rounds runs settle(3) and then moves the main looper's clock by 500 ms,
		// so the looper advances 5 seconds in total.
		for (int i = 0; i < 10; i++) {
			Launcher.settle(3);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	private static void clickItem(GridView grid, String text) throws Exception {
		Launcher.settle(3);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Rows are built from the adapter with getView instead of being read from the grid's
			// children, and the built view is what performItemClick receives.
			View v = grid.getAdapter().getView(i, null, grid);
			if (findText(v, text) != null) {
				grid.performItemClick(v, i, grid.getAdapter().getItemId(i));
				Launcher.settle(3);
				return;
			}
		}
		// The AssertionError names the missing entry in the test report.
		throw new AssertionError("no item " + text);
	}

	public static View findText(View v, String text) {
		// contains is used rather than equals, so a label with more text around the searched text
		// also matches; the first match in depth-first order wins, and the result is null when
		// nothing matches.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	@Test
	public void closedLookupAnswerIsChosenAndSaved() throws Exception {
		FrmQuestion frm = openLookupsQuestionnaire();
		View root = frm.getWindow().getDecorView();
		CompoundButton notebook = (CompoundButton) findText(root, "A002");
		assertNotNull("the ARTICOLI rows are listed", notebook);
		notebook.performClick();
		// idle after each menu click lets the move to the next question finish before the next
		// click.
		shadowOf(frm).clickMenuItem(4); // next
		idle();
		shadowOf(frm).clickMenuItem(4); // next: the summary
		idle();
		shadowOf(frm).clickMenuItem(4); // next on the last question: save
		idle();
		Vector answers = AppDb.getInstance().getDAOFactory().getDAOAnswersExt().getRecord();
		assertEquals(2, answers.size()); // the article and the summary PDF
		// The first row is the article answer: idd 1 and a keyval giving the table ARTICOLI and
		// the key A002.
		AnswerExt saved = (AnswerExt) answers.get(0);
		assertEquals(1, saved.getIdd());
		assertEquals("|ARTICOLI|-|A002|", saved.getKeyval());
	}
}
