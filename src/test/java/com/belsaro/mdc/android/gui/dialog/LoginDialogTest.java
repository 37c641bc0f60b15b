/*
 * Runs a first start with login type 0 and remote login on, so the main screen opens a login
 * dialog. A wrong password must keep the dialog open, raise the error toast and store no user. The
 * right password must close the dialog, store the user and switch the login type to 3. Login work
 * runs on the app's own threads, so waitFor alternates idling the main looper with real sleeps
 * until a condition holds.
 */
package com.belsaro.mdc.android.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.widget.EditText;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.FrmDataCollectionChoice;
import com.belsaro.mdc.android.gui.smc.R;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A first run with login type 0 and remote login (FrmConfig's settings): the user logs in at the server. */
	@Test
	public void wrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
		AppParams params = AppParams.getInstance();
		params.setValue("logintype", 0);
		params.setValue("remotelogin", 1);
		params.setValue("serveruser", "");
		params.setValue("serverpwd", "");
		FrmDataCollectionChoice frm = Robolectric.buildActivity(FrmDataCollectionChoice.class).setup().get();
		// The dialog appears during setup, so the newest dialog is the login one.
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();

		login(dlg, "agent", "wrong");
		waitFor(() -> frm.getString(R.string.msgLoginError).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dlg.isShowing());
		assertEquals("", params.getStringValue("serverlluser"));

		login(dlg, "agent", "agent");
		waitFor(() -> !dlg.isShowing());
		assertEquals("agent", params.getStringValue("serverlluser"));
		assertEquals(3, params.getIntValue("logintype")); // "remember me" keeps the user logged in
	}

	private static void login(AlertDialog dlg, String user, String pwd) {
		((EditText) dlg.findViewById(R.id.txtUser)).setText(user);
		((EditText) dlg.findViewById(R.id.txtPwd)).setText(pwd);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Runs the main looper, its clock included, while the app's threads work, until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 300 rounds of 100 ms on both the looper clock and the wall clock, about 30
		// seconds in all; the loop ends as soon as the condition holds.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			// Advancing the looper's clock runs the posted and delayed main-thread tasks that the
			// background work queues.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// The sleep gives the app's real threads wall-clock time, which idling the looper
			// alone does not provide.
			Thread.sleep(100);
		}
		// Checked again after the loop, so a timeout fails with a message rather than passing
		// silently.
		assertTrue("timed out", condition.getAsBoolean());
	}
}
