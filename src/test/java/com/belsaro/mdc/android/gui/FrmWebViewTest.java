/*
 * Checks FrmWebView's two sources. A remote page reached from a record's web link is loaded
 * without the htmlsummary JavaScript bridge, and a local summary file gets the bridge. The first
 * test builds a table definition and a record by hand and needs no sync. The second syncs first
 * because the bridge's showRecordDetail opens a record of a synced table. Both read results from
 * the started intents and the WebView's shadow rather than from a real page load.
 */
package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belsaro.mdc.android.Launcher;
import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;

@RunWith(RobolectricTestRunner.class)
public class FrmWebViewTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A record's web link opens FrmWebView, which loads the page. */
	@Test
	public void recordWebLinkOpensThePage() throws Exception {
		// The server URL loses its scheme, and its /sync path becomes /resources/page.html, giving
		// host, port and path in the form a web link carries.
		String page = server.getUrl().replace("http://", "").replace("/sync", "/resources/page.html");
		// The definition is built with the constructor's positional fields, most of them left
		// empty.
		TabGenDef def = new TabGenDef("LINKS", "Links", 0, 0, 0, "", "", 1, "Code", "Site", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		TabGen tg = new TabGen("LINKS", "L1", "L1", "web://" + page + "[Site]", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmRecordDetail.class)
				.putExtra(FrmRecordDetail.KEY_EXTRA_TABGENDEF, def).putExtra(FrmRecordDetail.KEY_EXTRA_TABGEN, tg);
		FrmRecordDetail detail = Robolectric.buildActivity(FrmRecordDetail.class, intent).setup().get();
		ViewGroup rows = (ViewGroup) detail.findViewById(R.id.detailLinearContainer);
		// The link row is the last child of the container, so its button is taken from there.
		rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.itemButtonHiperlink).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(FrmWebView.class.getName(), next.getComponent().getClassName());

		FrmWebView web = Robolectric.buildActivity(FrmWebView.class, next).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webView);
		assertEquals("http://" + page, shadowOf(view).getLastLoadedUrl());
		// a remote page gets no bridge to the app
		assertNull(shadowOf(view).getJavascriptInterface("htmlsummary"));
	}

	/** A local HTML summary gets the htmlsummary bridge; its showRecordDetail opens the record of a synced table. */
	@Test
	public void localSummaryBridgeOpensRecordDetail() throws Exception {
		server.sync(RuntimeEnvironment.getApplication());
		// A file path extra, not a URL, selects the local case.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmWebView.class).putExtra(FrmWebView.KEY_EXTRA_HTML_FILE_TO_VIEW, "/sdcard/summary.html");
		FrmWebView web = Robolectric.buildActivity(FrmWebView.class, intent).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webView);
		assertEquals("file:///sdcard/summary.html", shadowOf(view).getLastLoadedUrl());
		Object bridge = shadowOf(view).getJavascriptInterface("htmlsummary");
		// The bridge method is called by reflection, as the page's JavaScript would call it, with
		// table ARTICOLI and key A002.
		bridge.getClass().getMethod("showRecordDetail", String.class, String.class).invoke(bridge, "ARTICOLI", "A002");
		Launcher.settle(1);
		Intent next = shadowOf(web).getNextStartedActivity();
		assertEquals(FrmRecordDetail.class.getName(), next.getComponent().getClassName());
		// The record passed on is the one with the key that was asked for.
		assertEquals("A002", ((TabGen) next.getSerializableExtra(FrmRecordDetail.KEY_EXTRA_TABGEN)).getKey());
	}
}
