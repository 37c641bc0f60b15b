/*
 * Drives the main choice screen under Robolectric against a test server synced before each test,
 * finding grid rows by their shown text, tapping them and reading the intent the screen starts.
 * The static row and open helpers let other tests reach a question screen the way a user would.
 * They expect the data to be synced already, as setUp does here. The test checks three things: a
 * group's row also carries its questionnaire's text, a loose questionnaire shows a drafts counter
 * and a card button, and tapping through the group opens FrmQuestion.
 */
package com.belsaro.mdc.android.gui;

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

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belsaro.mdc.android.Launcher;
import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.gui.smc.R;

@RunWith(RobolectricTestRunner.class)
public class FrmDataCollectionChoiceTest {

	/**
	 * Created in setUp and stopped in tearDown, so each test gets its own server.
	 */
	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		// The sync runs with the application context before any activity is built, because the
		// grids below are filled from the synced data.
		server.sync(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Index of the row showing text (in its title or info) in a grid, or -1. */
	public static int row(GridView grid, String text) {
		// Each row view is built fresh from the adapter with no recycled view, so every row can be
		// searched, including rows not laid out on screen.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View row = grid.getAdapter().getView(i, null, grid);
			// Title and info are joined with a newline and matched with contains, so text found in
			// either one counts, and the first matching index is returned.
			String shown = ((TextView) row.findViewById(R.id.listValue)).getText() + "\n" + ((TextView) row.findViewById(R.id.lblInfo)).getText();
			if (shown.contains(text)) return i;
		}
		// -1 means no row matched.
		return -1;
	}

	/** Opens the main screen, taps the questionnaire and starts the FrmQuestion the app asks for. */
	public static FrmQuestion open(String questionnaire) throws Exception {
		FrmDataCollectionChoice choice = Robolectric.buildActivity(FrmDataCollectionChoice.class).setup().get();
		Launcher.settle(5);
		GridView grid = (GridView) choice.findViewById(R.id.questionnairesAndGroupsMainList);
		int pos = row(grid, questionnaire);
		// The position is passed both as the position and as the item id.
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		// The tap does not build FrmQuestion itself, so the intent it started is taken from the
		// shadow and built into a real activity.
		Intent next = shadowOf(choice).getNextStartedActivity();
		FrmQuestion frm = Robolectric.buildActivity(FrmQuestion.class, next).setup().get();
		// Lets the question screen's delayed steps run before it is returned.
		FrmQuestionTest.idle();
		return frm;
	}

	@Test
	public void groupsAndQuestionnairesAreListedAndOneOpens() throws Exception {
		FrmDataCollectionChoice choice = Robolectric.buildActivity(FrmDataCollectionChoice.class).setup().get();
		Launcher.settle(5);
		GridView main = (GridView) choice.findViewById(R.id.questionnairesAndGroupsMainList);
		// the group lists its questionnaire; the loose questionnaire shows its drafts counter
		assertTrue(row(main, "Sample group") >= 0);
		// Both texts give the same index, which shows the questionnaire's name is inside its
		// group's row.
		assertEquals(row(main, "Sample group"), row(main, "Sample questionnaire"));
		int visit = row(main, "Visit report");
		View visitRow = main.getAdapter().getView(visit, null, main);
		String info = ((TextView) visitRow.findViewById(R.id.lblInfo)).getText().toString();
		assertTrue(info, info.contains(choice.getString(R.string.lbldrafts)));
		assertEquals(View.VISIBLE, visitRow.findViewById(R.id.btnCard).getVisibility());

		int group = row(main, "Sample group");
		// Tapping the group fills the second grid, questionnairesSubList, which is searched next.
		main.performItemClick(main.getAdapter().getView(group, null, main), group, group);
		GridView sub = (GridView) choice.findViewById(R.id.questionnairesSubList);
		int q = row(sub, "Sample questionnaire");
		assertTrue(q >= 0);
		sub.performItemClick(sub.getAdapter().getView(q, null, sub), q, q);

		Intent next = shadowOf(choice).getNextStartedActivity();
		assertEquals(FrmQuestion.class.getName(), next.getComponent().getClassName());
		// The current questionnaire is already set when the intent is started, before FrmQuestion
		// is built.
		assertEquals(1, AppDataCollection.getInstance().getCurrentQuestionnaire().getIdq());
	}
}
