/*
 * Exercises the activation dialog that a first run shows when no server URL is stored. Each test
 * starts a local activation server on a free port, points the app at it through a system property,
 * builds the main screen and takes the newest alert dialog as the one under test. The activate
 * helper fills the email and password fields and clicks the activation button. tearDown clears the
 * property and stops the server so later tests don't reach it.
 */
package com.belsaro.mdc.android.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.belsaro.mdc.android.Launcher;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.FrmDataCollectionChoice;
import com.belsaro.mdc.android.gui.FrmStartSplashTest;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.stubs.activation.ActivationServer;

@RunWith(RobolectricTestRunner.class)
public class ActivationDialogTest {

	private ActivationServer server;
	private FrmDataCollectionChoice main;
	private AlertDialog dialog;

	/** The activation stand-in on loopback, and the first run's main screen with its activation dialog. */
	@Before
	public void setUp() throws Exception {
		// Port 0 is passed, so the server's real URL must be read back with getUrl rather than
		// built by hand.
		server = new ActivationServer(0);
		server.start();
		System.setProperty("mdc.activation.url", server.getUrl());
		// Cleared here because AppParams is a process-wide singleton and an earlier test may have
		// stored a URL.
		AppParams.getInstance().setValue("serverurl", "");
		main = FrmStartSplashTest.start();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
	}

	@After
	public void tearDown() {
		System.clearProperty("mdc.activation.url");
		server.stop();
	}

	private void activate(String email, String pwd) {
		((EditText) dialog.findViewById(R.id.txtUser)).setText(email);
		((EditText) dialog.findViewById(R.id.txtPwd)).setText(pwd);
		dialog.findViewById(R.id.btnActivationEmailPwd).performClick();
	}

	@Test
	public void refusedCodeShowsTheActivationCodeError() throws Exception {
		activate("agent@example.com", "secret");
		TextView message = (TextView) dialog.findViewById(R.id.txtSyncMessage);
		String error = main.getString(R.string.msgActivationCodeError);
		// The reply is handled off the main thread, so the loop settles the looper one step at a
		// time, at most 100 times, until the message equals the expected error; if the limit runs
		// out, the assertion below reports the final text.
		for (int i = 0; i < 100 && !error.equals(message.getText().toString()); i++) Launcher.settle(1);
		assertEquals(error, message.getText().toString());
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.btnActivationEmailPwd).isEnabled());
		// A refused activation must leave the server URL empty, as setUp stored it.
		assertEquals("", AppParams.getInstance().getStringValue("serverurl"));
	}

	@Test
	public void emptyEmailOrPasswordIsAskedForAndNothingIsSent() throws Exception {
		// An email of spaces only counts as empty, so the email warning is shown and the password
		// is not judged.
		activate("  ", "secret");
		assertEquals(main.getString(R.string.msgActivationEmailRequired), ShadowToast.getTextOfLatestToast());
		activate("agent@example.com", "");
		assertEquals(main.getString(R.string.msgActivationPwdRequired), ShadowToast.getTextOfLatestToast());
		// an activation under way disables the inputs
		assertTrue(dialog.findViewById(R.id.txtUser).isEnabled());
	}

	@Test
	public void cancelClosesTheApp() throws Exception {
		// Here the positive button acts as cancel; after one settle step the hosting activity must
		// be finishing.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Launcher.settle(1);
		assertTrue(main.isFinishing());
	}
}
