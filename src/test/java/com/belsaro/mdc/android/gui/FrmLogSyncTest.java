/*
 * Checks the sync history screen: a sync made from the main screen is logged, FrmLogSync shows it,
 * and a menu item clears it. Unlike most tests here, setUp does not sync; the test syncs through
 * the main activity and asserts the sync succeeded.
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

import android.content.Intent;
import android.widget.TextView;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.gui.smc.R;

@RunWith(RobolectricTestRunner.class)
public class FrmLogSyncTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** After a sync, the main menu's sync history shows its log; clearing it leaves the no-history text. */
	@Test
	public void syncHistoryShowsTheLastSync() throws Exception {
		FrmDataCollectionChoice main = Robolectric.buildActivity(FrmDataCollectionChoice.class).setup().get();
		// sync returns whether it succeeded, so a failed sync stops the test before the log is
		// read.
		assertTrue(server.sync(main));
		// The clicked options item must start FrmLogSync, as the assertion below checks.
		shadowOf(main).clickMenuItem(4);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(FrmLogSync.class.getName(), next.getComponent().getClassName());

		FrmLogSync frm = Robolectric.buildActivity(FrmLogSync.class, next).setup().get();
		String log = ((TextView) frm.findViewById(R.id.txtLog)).getText().toString();
		assertTrue(log, log.contains(frm.getString(R.string.msgSyncEndOk)));

		// After this item the log view must hold exactly the no-history string, not merely contain
		// it.
		shadowOf(frm).clickMenuItem(1);
		assertEquals(frm.getString(R.string.msgNoSyncHistory), ((TextView) frm.findViewById(R.id.txtLog)).getText().toString());
	}
}
