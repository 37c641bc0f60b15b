package com.belsaro.mdc.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.belsaro.mdc.android.Launcher;
import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.gui.FrmDataCollectionChoice;
import com.belsaro.mdc.android.gui.FrmDataCollectionChoiceTest;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.MdcScript;

@RunWith(RobolectricTestRunner.class)
public class AppDataCollectionScriptTest {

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

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The WebView that runs the questionnaire's scripts (JSEvaluator's ScriptWebView). */
	public static WebView scriptWebView() throws Exception {
		return (WebView) field(field(field(AppDataCollectionScript.getInstance(), "js"), "mScriptWebView"), "mWebView");
	}

	/** Opens the questionnaire from the main screen; the script page loads and the first question shows. */
	public static FrmQuestion openQuestionnaire() throws Exception {
		FrmDataCollectionChoice choice = Robolectric.buildActivity(FrmDataCollectionChoice.class).setup().get();
		Launcher.settle(5);
		// questionnaire 1 lies in the sample group: open the group, then tap it
		GridView grid = (GridView) choice.findViewById(R.id.questionnairesAndGroupsMainList);
		int pos = FrmDataCollectionChoiceTest.row(grid, "Sample group");
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		grid = (GridView) choice.findViewById(R.id.questionnairesSubList);
		pos = FrmDataCollectionChoiceTest.row(grid, "Sample questionnaire");
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		Launcher.settle(5);
		Intent next = shadowOf(choice).getNextStartedActivity();
		// after a sync the main screen first opens the offered app update
		while (!next.getComponent().getClassName().equals(FrmQuestion.class.getName())) next = shadowOf(choice).getNextStartedActivity();
		FrmQuestion frm = Robolectric.buildActivity(FrmQuestion.class, next).setup().get();
		Launcher.settle(5);
		return frm;
	}

	/** Opening a questionnaire hands its scripts, beautified, to the script WebView with the JSM modules bound. */
	@Test
	public void questionnaireScriptIsLoaded() throws Exception {
		openQuestionnaire();
		WebView wv = scriptWebView();
		File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "script.html");
		assertEquals("file://" + page.getAbsolutePath(), shadowOf(wv).getLastLoadedUrl());
		String html = new String(Files.readAllBytes(page.toPath()), "UTF-8");
		String code = html.substring(html.indexOf(AppDataCollectionScript.START_JS_CODE_LINE), html.indexOf(AppDataCollectionScript.END_JS_CODE_LINE));
		assertTrue(code, code.contains("function sampleGreeting() {\n    return 'hello';\n}"));
		for (String name : new String[] { "Result", "JSMDc", "JSMLog", "JSMUi", "JSMTg", "JSMCache", "JSMSummaryPdf" }) {
			assertNotNull(name, shadowOf(wv).getJavascriptInterface(name));
		}
	}

	/** A template literal keeps the spaces that end one of its lines. */
	@Test
	public void templateLiteralKeepsItsTrailingSpaces() throws Exception {
		String script = "function sampleGreeting() {\n\treturn `hello   \nworld`;\n}";
		AppDb.getInstance().getDAOFactory().getDAOScript().massiveInsertOrReplaceRecord(new MdcScript("", "", "", "", "", script, 0, 1, 0, 1), false);
		openQuestionnaire();
		File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "script.html");
		String html = new String(Files.readAllBytes(page.toPath()), "UTF-8");
		assertTrue(html, html.contains("return `hello   \nworld`;"));
	}

	/** An enter script record with a blank body gets no function; the question still shows as with no record. */
	@Test
	public void blankEnterScriptStillShowsTheQuestion() throws Exception {
		AppDb.getInstance().getDAOFactory().getDAOScript().insertRecord(new MdcScript("", "", "", "", "", "  ", 1, 1, 0, 10), false);
		FrmQuestion frm = openQuestionnaire();
		assertEquals("Multiple choice", ((TextView) frm.findViewById(R.id.txtQuestion)).getText().toString());
	}
}
