package com.belsaro.mdc.android.sync;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppDb;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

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
	public void questionnairesAndTablesArriveInTheDatabase() throws Exception {
		assertTrue(server.sync(RuntimeEnvironment.getApplication()));
		Vector questionnaires = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().getRecord();
		assertFalse(questionnaires.isEmpty());
	}
}
