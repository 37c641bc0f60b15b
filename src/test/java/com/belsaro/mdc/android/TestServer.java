package com.belsaro.mdc.android;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import android.content.Context;

import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.sync.SyncProcessListener;
import com.belsaro.mdc.stubs.sync.SyncServer;

/**
 * Test helper: the sync server replacement started in-process on a free loopback port with the sample
 * data set, and the app pointed at it through its own settings, as a user does in FrmConfig.
 */
public class TestServer {

	public final SyncServer server;
	public final File stateDir;

	public TestServer() throws Exception {
		resetApp();
		stateDir = Files.createTempDirectory("sync-state").toFile();
		server = new SyncServer(0, new File("stubs/sync-data"), stateDir);
		server.start();
		App.getInstance().startup();
		AppParams params = AppParams.getInstance();
		params.setValue(AppParams.KEY_SERVER_URL, getUrl());
		params.setValue(AppParams.KEY_SERVER_USER, "agent");
		params.setValue(AppParams.KEY_SERVER_PWD, "agent");
	}

	/**
	 * The app's singletons outlive a test in the JVM, holding the database and the settings of the test before:
	 * each test starts the app anew, as a device does after an install.
	 */
	public static void resetApp() throws Exception {
		for (String name : new String[] { "app.AppActivationProcess", "app.AppAutoSyncProcess", "app.AppDataCollection", "app.AppDataCollectionScript",
				"app.AppDateTime", "app.AppDb", "app.AppGuiCustomization", "app.AppLocation", "app.AppParams", "app.AppSyncLog", "app.AppSyncProcess",
				"app.AppTtsProcess", "gui.dialog.SyncDialog", "advancedfeatures.kdcbarcode.KdcManager", "advancedfeatures.locationtracker.db.LocationDb" }) {
			Field me = Class.forName("com.belsaro.mdc.android." + name).getDeclaredField("me");
			me.setAccessible(true);
			me.set(null, null);
		}
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getPort() + "/mdc/sync";
	}

	public void stop() {
		server.stop();
	}

	/** Runs a whole sync through AppSyncProcess, as the sync menu does, and waits for its end. */
	public boolean sync(Context context) throws Exception {
		final boolean[] result = { false, false };
		AppSyncProcess.getInstance().startSync(context, new SyncProcessListener() {
			public void onSyncProcessStartSync() {}
			public void onSyncProcessShowMessage(String message) {}
			public void onSyncProcessEndSync(boolean anyDataReceived) { result[0] = true; result[1] = anyDataReceived; }
			public void onSyncProcessEndLogin(boolean isLoginValid) {}
			public void onSyncProcessEndRegister(boolean isSuccess) {}
		});
		for (int i = 0; i < 300 && !result[0]; i++) Launcher.settle(1);
		if (!result[0]) throw new AssertionError("the sync did not end");
		return result[1];
	}
}
