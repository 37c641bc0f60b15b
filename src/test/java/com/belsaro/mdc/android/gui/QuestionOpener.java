package com.belsaro.mdc.android.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;
import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionScript;

/**
 * Test helper: syncs the sample data, opens questionnaire 1 as FrmDataCollectionChoice does and
 * moves to a question the way the summary's link does (goToQuestion, then the confirm dialog).
 */
public class QuestionOpener {

	public static ActivityController<FrmQuestion> open(TestServer server, int idd) throws Exception {
		if (!server.sync(RuntimeEnvironment.getApplication())) throw new AssertionError("no data synced");
		AppDataCollection.getInstance().startNewDataCollection(1, System.currentTimeMillis());
		AppDataCollectionScript.getInstance().startNewDataCollection();
		ActivityController<FrmQuestion> c = Robolectric.buildActivity(FrmQuestion.class).setup();
		settle(10);
		if (idd != 1) goTo(c.get(), idd);
		return c;
	}

	public static void goTo(FrmQuestion frm, int idd) throws Exception {
		java.lang.reflect.Field f = FrmQuestion.class.getDeclaredField("htmlSummaryJsInterface");
		f.setAccessible(true);
		Object js = f.get(frm);
		Method m = js.getClass().getMethod("goToQuestion", int.class);
		m.invoke(js, idd);
		settle(1);
		clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
		for (int i = 0; i < 50 && AppDataCollection.getInstance().getCurrentQuestion().getIdd() != idd; i++) settle(1);
		if (AppDataCollection.getInstance().getCurrentQuestion().getIdd() != idd) throw new AssertionError("not at question " + idd + " but " + AppDataCollection.getInstance().getCurrentQuestion().getIdd());
	}

	/** Like Launcher.settle, but also lets the main looper's clock run, for the app's delayed messages. */
	public static void settle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	public static void clickLatestDialog(int button) {
		Dialog d = ShadowDialog.getLatestDialog();
		((AlertDialog) d).getButton(button).performClick();
	}

	/** From the main screen, as a user: opens a questionnaire of the sample group (synced already). */
	public static FrmQuestion openInGroup(String questionnaire) throws Exception {
		FrmDataCollectionChoice choice = Robolectric.buildActivity(FrmDataCollectionChoice.class).setup().get();
		com.belsaro.mdc.android.Launcher.settle(5);
		for (String[] tap : new String[][] { { "Sample group", "main" }, { questionnaire, "sub" } }) {
			android.widget.GridView grid = (android.widget.GridView) choice.findViewById(tap[1].equals("main")
					? com.belsaro.mdc.android.gui.smc.R.id.questionnairesAndGroupsMainList : com.belsaro.mdc.android.gui.smc.R.id.questionnairesSubList);
			int pos = FrmDataCollectionChoiceTest.row(grid, tap[0]);
			grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		}
		android.content.Intent next = org.robolectric.Shadows.shadowOf(choice).getNextStartedActivity();
		FrmQuestion frm = Robolectric.buildActivity(FrmQuestion.class, next).setup().get();
		FrmQuestionTest.idle();
		return frm;
	}

	/**
	 * From the main screen, as a user: syncs (unless server is null: synced already), opens the sample questionnaire from its group and goes on with Next
	 * (choosing in the required single choice) to the question of that text.
	 */
	public static ActivityController<FrmQuestion> walkTo(TestServer server, String question) throws Exception {
		if (server != null && !server.sync(RuntimeEnvironment.getApplication())) throw new AssertionError("no data synced");
		FrmDataCollectionChoice choice = Robolectric.buildActivity(FrmDataCollectionChoice.class).setup().get();
		com.belsaro.mdc.android.Launcher.settle(5);
		for (String[] tap : new String[][] { { "Sample group", "main" }, { "Sample questionnaire", "sub" } }) {
			android.widget.GridView grid = (android.widget.GridView) choice.findViewById(tap[1].equals("main")
					? com.belsaro.mdc.android.gui.smc.R.id.questionnairesAndGroupsMainList : com.belsaro.mdc.android.gui.smc.R.id.questionnairesSubList);
			int pos = FrmDataCollectionChoiceTest.row(grid, tap[0]);
			grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		}
		com.belsaro.mdc.android.Launcher.settle(5);
		android.content.Intent next = org.robolectric.Shadows.shadowOf(choice).getNextStartedActivity();
		while (!next.getComponent().getClassName().equals(FrmQuestion.class.getName())) next = org.robolectric.Shadows.shadowOf(choice).getNextStartedActivity();
		ActivityController<FrmQuestion> c = Robolectric.buildActivity(FrmQuestion.class, next).setup();
		FrmQuestion frm = c.get();
		FrmQuestionTest.idle();
		for (int i = 0; i < 10 && !FrmQuestionTest.question(frm).equals(question); i++) {
			if (FrmQuestionTest.question(frm).equals("Single choice")) ((android.widget.RadioButton) frm.findViewById(com.belsaro.mdc.android.gui.smc.R.id.itemValue)).setChecked(true);
			FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		}
		if (!FrmQuestionTest.question(frm).equals(question)) throw new AssertionError("not at " + question + " but " + FrmQuestionTest.question(frm));
		return c;
	}

	/** Changes a synced question of questionnaire idq, as the server would send it changed. */
	public static void changeQuestion(int idq, int idd, java.util.function.Consumer<com.belsaro.mdc.android.model.Question> change) throws Exception {
		com.belsaro.mdc.android.dao.AExtDAOQuestions questions = com.belsaro.mdc.android.app.AppDb.getInstance().getDAOFactory().getDAOQuestions();
		com.belsaro.mdc.android.model.Question q = questions.getRecord(idd, idq);
		change.accept(q);
		questions.updateRecord(q, false);
	}
}
