/*
 * Starts a local TestServer before each test and stops it after. The test sends 2500 bytes with a
 * wrong password and checks three things: send fails, the progress listener is never called, and
 * no file reaches the server's state directory.
 */
package com.belsaro.android.lib.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.belsaro.mdc.android.TestServer;

/** The segmented upload's error path; SyncTest sends a file in three segments through it. */
@RunWith(RobolectricTestRunner.class)
public class HttpSplitMultipartRequestTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aRefusedSegmentStopsTheUpload() throws Exception {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("useParam", "agent");
		params.put("pwdParam", "wrong");
		params.put("idqParam", "1");
		params.put("idgrParam", "1");
		params.put("iddParam", "15");
		HttpSplitMultipartRequest req = new HttpSplitMultipartRequest(new byte[2500], "photo.jpg", server.getUrl() + "mediamps", "image/jpeg", params, 1000);
		// A one-element array lets the lambda count listener calls, because a captured local must
		// be effectively final.
		final int[] progress = { 0 };
		req.setHttpSplitMultipartRequestListener((fileName, sent, total) -> progress[0]++);

		assertFalse(req.send());
		// Zero calls means no segment was reported as sent before the refusal.
		assertEquals(0, progress[0]);
		assertFalse(new File(server.stateDir, "agent/files/photo.jpg").exists());
	}
}
