/*
 * Drives questionnaire 10 through the AppDataCollection singleton after each test syncs a
 * TestServer, checking the return codes of nextQuestion and the question ids that nextQuestion and
 * prevQuestion land on. setUp starts a fresh collection, so every test begins on question 1. The
 * answer helper writes into whichever question is current, so it has to run before nextQuestion
 * moves on. One test changes a question's text and then starts the collection again so that the
 * changed text is read.
 */
package com.belsaro.mdc.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.dao.AExtDAOQuestionnaires;
import com.belsaro.mdc.android.gui.QuestionOpener;
import com.belsaro.mdc.android.dao.DAOAnswers;
import com.belsaro.mdc.android.model.AExtQuestionnaire;
import com.belsaro.mdc.android.model.Answer;

/** Rules of moving through the sample "Visit report" (idq 10): required answers, conditions, go-to. */
@RunWith(RobolectricTestRunner.class)
public class AppDataCollectionTest {

	private TestServer server;
	private AppDataCollection dc;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		server.sync(RuntimeEnvironment.getApplication());
		dc = AppDataCollection.getInstance();
		dc.startNewDataCollection(10, System.currentTimeMillis());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void answer(String val) {
		// The Answer is built for questionnaire 10 and the id of the current question, so it only
		// fits that question.
		dc.getCurrentQuestion().setAnswer(new Answer(10, 0, dc.getCurrentQuestion().getIdd(), val, "0"));
	}

	@Test
	public void requiredAnswerIsRefusedWhenEmptyUnlessUnchecked() {
		// With no answer at all, the required first question refuses to move on.
		assertEquals(AppDataCollection.NEXT_REQUIRED, dc.nextQuestion(-1, true).getReturnCode());
		// A value holding only a blank and a separator still counts as empty.
		answer(" | ");
		assertEquals(AppDataCollection.NEXT_REQUIRED, dc.nextQuestion(-1, true).getReturnCode());
		// A refused move leaves question 1 current.
		assertEquals(1, dc.getCurrentQuestion().getIdd());
		// Passing false skips the required check, so the move reaches question 2 with question 1
		// unanswered.
		dc.nextQuestion(-1, false);
		assertEquals(2, dc.getCurrentQuestion().getIdd());
		answer("1|");
		dc.prevQuestion();
		answer("1|");
		// Once question 1 holds "1|", the checked move returns NEXT_OK and lands on question 2.
		assertEquals(AppDataCollection.NEXT_OK, dc.nextQuestion(-1, true).getReturnCode());
		assertEquals(2, dc.getCurrentQuestion().getIdd());
	}

	@Test
	public void functionQuestionJumpsOnlyWhenItsConditionHolds() {
		answer("1|");
		// A first argument other than -1 names the question to go to; here question 1 jumps
		// straight to 3.
		dc.nextQuestion(3, true);
		answer("60");
		dc.nextQuestion(10, true);
		assertEquals(10, dc.getCurrentQuestion().getIdd());
		// -1 lets the questionnaire's own rules pick the next question; here the function question
		// at 10 decides.
		dc.nextQuestion(-1, true);
		// visitors 60 > 50: the function question sends to the summary, past the message
		assertEquals(13, dc.getCurrentQuestion().getIdd());
		assertEquals(true, dc.isLastQuestion());

		dc.prevQuestion();
		dc.prevQuestion();
		// Two steps back from 13 reach 3, so going back retraces the questions actually visited
		// (13, 10, 3) and not their numbers.
		assertEquals(3, dc.getCurrentQuestion().getIdd());
		answer("5");
		dc.nextQuestion(10, true);
		dc.nextQuestion(-1, true);
		// With 5 visitors the condition fails, and the flow goes on to question 12 instead of
		// jumping to 13.
		assertEquals(12, dc.getCurrentQuestion().getIdd());
	}

	@Test
	public void answersOfABranchLeftByGoingBackAreNotStored() throws Exception {
		answer("1|");
		dc.nextQuestion(-1, true);
		answer("Acme");
		dc.nextQuestion(-1, true);
		answer("5");
		dc.prevQuestion();
		dc.prevQuestion();
		// From question 1, questions 2 and 3 are left behind by going back and then jumping to 13.
		dc.nextQuestion(13, true);
		assertEquals(13, dc.getCurrentQuestion().getIdd());
		dc.storeDataCollection(System.currentTimeMillis(), null);
		DAOAnswers answers = AppDb.getInstance().getDAOFactory().getDAOAnswers();
		assertEquals(1, answers.getRecord(10, 1).size());
		// Only question 1's answer is stored; the "5" given on question 3 is dropped with its
		// branch.
		assertEquals(0, answers.getRecord(10, 3).size());
	}

	/** Opening a questionnaire shown in its translation (app language "en") keeps its stored last sync time. */
	@Test
	public void openingATranslatedQuestionnaireKeepsItsLastSync() throws Exception {
		AExtDAOQuestionnaires daoQ = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires();
		AExtQuestionnaire q = daoQ.getRecord(1);
		q.setLastSyncTime(new Date());
		daoQ.updateRecord(q, true);
		// The formatted value is read back from the store, so the comparison below uses what was
		// actually saved.
		String lastSync = daoQ.getRecord(1).getFormattedLastSyncTime();
		assertTrue(lastSync.length() > 0);
		AppParams.getInstance().setValue("langapps", "en");
		dc.startNewDataCollection(1, System.currentTimeMillis());
		// The language is cleared straight after the start, because AppParams is a singleton and
		// later code would otherwise still see "en".
		AppParams.getInstance().setValue("langapps", "");
		assertEquals(lastSync, daoQ.getRecord(1).getFormattedLastSyncTime());
	}

	/** An answer named in a later question's text with "$VALOF_" and punctuation after the id is shown there. */
	@Test
	public void answerNamedInALaterQuestionIsShownBeforeItsPunctuation() throws Exception {
		QuestionOpener.changeQuestion(10, 3, q -> q.setDesc("Visitors at $VALOF_2, today?"));
		// The collection is started again so that it reads question 3 with its new text.
		dc.startNewDataCollection(10, System.currentTimeMillis());
		answer("1|");
		dc.nextQuestion(-1, true);
		answer("Acme");
		dc.nextQuestion(-1, true);
		assertEquals("Visitors at Acme, today?", dc.getCurrentQuestion().getDesc());
	}
}
