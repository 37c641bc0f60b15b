/*
 * Each test syncs the sample data, opens a questionnaire with its script WebView, and calls the
 * JSM bridge objects directly from Java. The objects come from the WebView shadow under the names
 * that the script would use. The assertions then read the effects: app state, the script log,
 * toasts and the JS debug screen.
 */
package com.belsaro.mdc.android.advancedfeatures.script.js;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.webkit.WebView;
import android.widget.TextView;

import com.belsaro.mdc.android.Launcher;
import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.app.AppDataCollectionScriptTest;
import com.belsaro.mdc.android.gui.FrmJsDebug;
import com.belsaro.mdc.android.gui.smc.R;

/** Each JSM module doing its work when the questionnaire's script calls it through its bridge name. */
@RunWith(RobolectricTestRunner.class)
public class JSMTest {

	private TestServer server;
	private WebView wv;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		server.sync(RuntimeEnvironment.getApplication());
		AppDataCollectionScriptTest.openQuestionnaire();
		wv = AppDataCollectionScriptTest.scriptWebView();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@SuppressWarnings("unchecked")
	private <T> T bridge(String name) {
		return (T) shadowOf(wv).getJavascriptInterface(name);
	}

	@Test
	public void dataTablesAndCache() {
		JSMTabGen tg = bridge("JSMTg");
		// ARTICOLI record A001 comes from the sample data loaded by the sync.
		assertTrue(tg.getTgRecord("ARTICOLI", "A001").contains("Pencil"));
		// a record without key is refused and the script log says why
		assertEquals(-1, tg.insertOrReplace("{\"tabname\":\"ARTICOLI\",\"key\":\"\"}"));
		assertTrue(AppDataCollectionScript.getInstance().getJslLogMessage().contains("key must be valued."));

		JSMCache cache = bridge("JSMCache");
		cache.setValue("n", "1");
		cache.setGlobalValue("g", "2");
		// a new data collection forgets the local values, not the global ones
		AppDataCollectionScript.getInstance().startNewDataCollection();
		assertEquals("", cache.getValue("n"));
		assertEquals("2", cache.getGlobalValue("g"));

		JSMDataCollection dc = bridge("JSMDc");
		dc.setFormDescription(1, "Changed by script");
		// The value " 3 " is stored trimmed, as "3", in question 1's answer.
		dc.setFormValue(1, "{\"value\":\" 3 \",\"dttime\":\"\"}");
		assertTrue(dc.getForm(1).contains("Changed by script"));
		assertEquals("3", AppDataCollection.getInstance().getQuestion(1).getAnswer().getVal());

		JSMSummaryPdf pdf = bridge("JSMSummaryPdf");
		pdf.setField("name", "Mario", 1);
		// setField appends to the summary PDF's field list, so the field just added is the last
		// element.
		assertEquals("Mario", AppDataCollectionScript.getInstance().getJSMSummaryPdf().getFieldList().lastElement().getFieldValue());
	}

	@Test
	public void uiAndLogReachTheScreens() throws Exception {
		((JSMUi) bridge("JSMUi")).showToast("Hello from script");
		// The toast is shown through the main looper, so it only exists after settling.
		Launcher.settle(2);
		assertEquals("Hello from script", ShadowToast.getTextOfLatestToast());

		((JSMLog) bridge("JSMLog")).println("trace line");
		FrmJsDebug debug = Robolectric.buildActivity(FrmJsDebug.class).setup().get();
		Launcher.settle(2);
		// The debug screen's first tab lists the script log lines.
		assertTrue(firstText(debug).getText().toString().contains("trace line"));

		// Navigation item 1 shows the script source in a WebView loaded through
		// loadDataWithBaseURL. sampleGreeting is part of the sample questionnaire's script.
		debug.getSupportActionBar().setSelectedNavigationItem(1);
		Launcher.settle(2);
		WebView script = (WebView) ((android.view.ViewGroup) debug.findViewById(R.id.mainscrollcontainer)).getChildAt(0);
		assertTrue(shadowOf(script).getLastLoadDataWithBaseURL().data.contains("function sampleGreeting()"));
	}

	/** JSON that a script gets wrong goes to the script log, and the call answers as a refusal. */
	@Test
	public void malformedJsonFromAScriptIsLogged() {
		// The JSON is cut off after the key. Both calls log an entry naming the class and the
		// method, and the table call answers -1.
		assertEquals(-1, ((JSMTabGen) bridge("JSMTg")).insertOrReplace("{\"tabname\":"));
		((JSMDataCollection) bridge("JSMDc")).setFormValue(1, "{\"value\":");
		String log = AppDataCollectionScript.getInstance().getJslLogMessage();
		assertTrue(log.contains(JSMTabGen.class.getName() + ".insertOrReplace"));
		assertTrue(log.contains(JSMDataCollection.class.getName() + ".setFormValue"));
	}

	/** The debug screen comes back with its log when the system recreates it. */
	@Test
	public void debugScreenIsRecreatedWithItsLog() throws Exception {
		((JSMLog) bridge("JSMLog")).println("trace line");
		ActivityController<FrmJsDebug> controller = Robolectric.buildActivity(FrmJsDebug.class).setup();
		// recreate tears the activity down and builds a new one, so the log must be restored from
		// saved state or rebuilt.
		controller.recreate();
		FrmJsDebug debug = controller.get();
		Launcher.settle(2);
		assertTrue(firstText(debug).getText().toString().contains("trace line"));
	}

	private static TextView firstText(FrmJsDebug debug) {
		// The first child of the container is the log text on the default tab.
		return (TextView) ((android.view.ViewGroup) debug.findViewById(R.id.mainscrollcontainer)).getChildAt(0);
	}
}
