/*
 * Tests that drive the app's sync against local HTTP servers: a full sync from the main screen's
 * menu that uploads stored answers and a photo and brings questionnaires back, a refused login, a
 * reply with no body, and a push registration that ends while a sync is held open. Each test gets
 * a new TestServer from setUp, which tearDown stops; two tests point the server URL at their own
 * loopback HttpServer instead. Results are checked in the app's database and sync log and in the
 * table files under the server's state folder, read with SyncServer.readTable. waitFor awaits
 * background work and runs the Robolectric main looper so callbacks posted to the UI thread
 * happen.
 */
package com.belsaro.mdc.android.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import android.widget.GridView;
import android.widget.TextView;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppSyncLog;
import com.belsaro.mdc.android.app.AppSyncProcess;

import com.belsaro.mdc.android.gui.FrmDataCollectionChoice;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.Answer;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.AnswerGroup;
import com.belsaro.mdc.android.model.FileToSend;
import com.belsaro.mdc.stubs.sync.SyncServer;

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

	/**
	 * A saved collection (the rows AppDataCollection.storeDataCollection leaves: group, answers, extended
	 * answer, photo to send) goes up with the main screen's Sync menu; questionnaires come down and show.
	 */
	@Test
	public void syncMenuSendsAnswersAndFilesAndShowsTheQuestionnaires() throws Exception {
		AppDb.DAOFactory daos = AppDb.getInstance().getDAOFactory();
		byte[] photo = new byte[70 * 1024]; // three segments of 30 KB
		// A fixed seed gives the same bytes on every run; the uploaded copy is compared with them
		// byte for byte at the end.
		new Random(1).nextBytes(photo);
		Files.write(new File(App.getInstance().getFilesDir(), "photo.jpg").toPath(), photo);
		daos.getDAOAnswersGroups().insertRecord(new AnswerGroup(1, 7, "1000", "2000"), true);
		daos.getDAOAnswers().insertRecord(new Answer(1, 7, 32, "first line\nsecond line", "2000"), true);
		daos.getDAOAnswers().insertRecord(new Answer(1, 7, 15, "[[#ext#]]", "2000"), true);
		daos.getDAOAnswersExt().insertRecord(new AnswerExt(1, 15, 7, 1, "", "photo.jpg", "", "", "", "", "", "", "", "", ""), true);
		daos.getDAOFileToSend().insertRecord(new FileToSend(1, 7, 15, "photo.jpg", FileToSend.TYPE_PRIVATE_FILE), true);

		FrmDataCollectionChoice frm = Robolectric.buildActivity(FrmDataCollectionChoice.class).setup().get();
		// Clicks the menu item with id 1, the Sync entry this test relies on.
		shadowOf(frm).clickMenuItem(1);
		GridView grid = (GridView) frm.findViewById(R.id.questionnairesAndGroupsMainList);
		// Waits for both the end of the sync and a filled grid, so the assertions don't read a
		// list that is not yet rebuilt.
		waitFor(() -> !AppSyncProcess.getInstance().isSyncNow() && grid.getChildCount() > 0);

		assertEquals("Sample group", ((TextView) grid.getChildAt(0).findViewById(R.id.listValue)).getText().toString());
		List<String[]> answers = SyncServer.readTable(new File(server.stateDir, "agent/answers.txt"));
		// Column 2 of the stored answers holds the value passed third to the Answer constructor,
		// and column 3 holds the text. The multi-line text must come back whole after escaping on
		// both sides.
		assertEquals("first line\nsecond line", find(answers, 2, "32")[3]);
		assertEquals("photo.jpg", find(SyncServer.readTable(new File(server.stateDir, "agent/answersext.txt")), 1, "15")[5]);
		// The first row readTable returns is the field names, so one is taken off to count the
		// groups.
		assertEquals(1, SyncServer.readTable(new File(server.stateDir, "agent/answersgroups.txt")).size() - 1);
		assertArrayEquals(photo, Files.readAllBytes(new File(server.stateDir, "agent/files/photo.jpg").toPath()));
		// A successful sync leaves no file queued to send and no answer still marked as modified.
		assertTrue(daos.getDAOFileToSend().getRecord().isEmpty());
		assertTrue(daos.getDAOAnswers().getModifiedRecord().isEmpty());
	}

	/** A refused login fails the sync: the answers stay to send and the log says why. */
	@Test
	public void refusedSyncKeepsTheAnswersAndLogsTheError() throws Exception {
		AppDb.DAOFactory daos = AppDb.getInstance().getDAOFactory();
		daos.getDAOAnswers().insertRecord(new Answer(1, 8, 3, "text", "2000"), true);
		AppParams.getInstance().setValue(AppParams.KEY_SERVER_PWD, "wrong");

		assertFalse(server.sync(App.getInstance()));

		assertEquals("text", ((Answer) daos.getDAOAnswers().getModifiedRecord().lastElement()).getVal());
		// The server stores unloaded rows only for a logged-in user, so no answers file appears.
		assertFalse(new File(server.stateDir, "agent/answers.txt").exists());
		AppSyncLog.LogSync log = AppSyncLog.getInstance().getLogs().lastElement();
		assertEquals(App.getInstance().getString(R.string.msgSyncLoginError), log.getError());
	}

	/** A reply cut off before its codes is a download error, not a refused login. */
	@Test
	public void cutOffReplyLogsADownloadErrorNotALoginError() throws Exception {
		// Port 0 takes a free port. A length of -1 sends headers with no body, so the client hits
		// end of stream before reading any return code.
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		empty.createContext("/", ex -> { ex.sendResponseHeaders(200, -1); ex.close(); });
		empty.start();
		try {
			AppParams.getInstance().setValue(AppParams.KEY_SERVER_URL, "http://127.0.0.1:" + empty.getAddress().getPort() + "/mdc/sync");

			assertFalse(server.sync(App.getInstance()));

			AppSyncLog.LogSync log = AppSyncLog.getInstance().getLogs().firstElement(); // the newest
			assertEquals(App.getInstance().getString(R.string.msgSyncDownloadError), log.getError());
		} finally {
			empty.stop(0);
		}
	}

	/** A push registration that ends while a sync still runs leaves the sync marked as running, so no second one starts. */
	@Test
	public void registrationEndingDuringASyncKeepsItRunning() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		AtomicInteger requests = new AtomicInteger();
		HttpServer held = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		held.createContext("/", ex -> {
			// Only the sync's first request is held until release; the registration's request is
			// answered at once.
			if (requests.getAndIncrement() == 0) try { release.await(); } catch (InterruptedException e) {} // the sync's first request
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		// With the default executor the held handler would block every later exchange; a thread
		// pool lets the registration through.
		held.setExecutor(Executors.newCachedThreadPool());
		held.start();
		try {
			AppParams.getInstance().setValue(AppParams.KEY_SERVER_URL, "http://127.0.0.1:" + held.getAddress().getPort() + "/mdc/sync");
			AppSyncProcess sync = AppSyncProcess.getInstance();
			assertTrue(sync.startSync(App.getInstance()));
			waitFor(() -> requests.get() == 1);
			// An array, so the anonymous listener can set a flag the lambda below reads.
			boolean[] registered = { false };
			sync.startCmRegister(App.getInstance(), new SyncProcessListener() {
				public void onSyncProcessStartSync() {}
				public void onSyncProcessShowMessage(String message) {}
				public void onSyncProcessEndSync(boolean anyDataReceived) {}
				public void onSyncProcessEndLogin(boolean isLoginValid) {}
				public void onSyncProcessEndRegister(boolean isSuccess) { registered[0] = true; }
			});
			waitFor(() -> registered[0]);

			assertTrue(sync.isSyncNow());
			assertFalse(sync.startSync(App.getInstance()));
			// Releasing the held request lets the sync finish, so isSyncNow turns false.
			release.countDown();
			waitFor(() -> !sync.isSyncNow());
		} finally {
			// Counts down again in case an assertion failed first, so the handler thread is never
			// left waiting; a second countDown does nothing.
			release.countDown();
			held.stop(0);
		}
	}

	/**
	 * Returns the first row whose given column equals idd. The header row is scanned too, and a
	 * miss fails the test naming the idd.
	 */
	private static String[] find(List<String[]> rows, int column, String idd) {
		for (String[] row : rows) {
			if (row[column].equals(idd)) return row;
		}
		throw new AssertionError("no row with idd " + idd);
	}

	/**
	 * Polls up to 300 times, 100 ms each, about 30 seconds in all. Each round idles the main
	 * looper so posted UI work runs, then sleeps so background threads can progress. The final
	 * assert fails with "timed out" if the condition never held.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
