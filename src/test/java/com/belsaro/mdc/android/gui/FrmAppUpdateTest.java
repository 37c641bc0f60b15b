/*
 * Syncs with a TestServer that offers version 1.1 and opens the main screen, which must start
 * FrmAppUpdate for an update that is not required. It then runs FrmAppUpdate until it starts an
 * install intent whose file is byte for byte the stub APK the server hands out.
 */
package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import com.belsaro.mdc.android.Launcher;
import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.App;

@RunWith(RobolectricTestRunner.class)
public class FrmAppUpdateTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A sync offers version 1.1; the main screen opens FrmAppUpdate, which downloads it and asks to install it. */
	@Test
	public void mainScreenDownloadsTheOfferedUpdate() throws Exception {
		server.sync(RuntimeEnvironment.getApplication());
		FrmDataCollectionChoice main = Robolectric.buildActivity(FrmDataCollectionChoice.class).setup().get();
		Launcher.settle();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(FrmAppUpdate.class.getName(), next.getComponent().getClassName());
		// The offered update is optional, and the main screen still opens the update screen for
		// it.
		assertEquals(false, App.getInstance().getUpdateAppInfo().isUpdateRequired());

		FrmAppUpdate update = Robolectric.buildActivity(FrmAppUpdate.class, next).setup().get();
		Intent install = null;
		// The download finishes later, so the loop settles and looks for the install intent up to
		// 100 times.
		for (int i = 0; i < 100 && install == null; i++) {
			Launcher.settle(1);
			install = shadowOf(update).getNextStartedActivity();
		}
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The stub path is relative to the working directory, the same file the test server serves
		// as the update.
		assertArrayEquals(Files.readAllBytes(new File("stubs/sync-data/update/mdc-update.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}
}
