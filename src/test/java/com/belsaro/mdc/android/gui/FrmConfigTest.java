/*
 * Sets AppParams for a local-login agent with a fixed server url, then drives FrmConfig either
 * through the main screen's menu after logging in or by starting it directly. Saving goes through
 * menu item 2, and each test checks what reached AppParams. An admin sees the configuration item
 * and saves a printer, an agent does not see it, remote login keeps the stored credentials, and
 * location values that break the rules block the save.
 */
package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.belsaro.mdc.android.gui.FrmStartSplashTest.menuItem;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioButton;

import com.belsaro.mdc.android.Launcher;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.smc.R;

@RunWith(RobolectricTestRunner.class)
public class FrmConfigTest {

	private static final String URL = "http://127.0.0.1:1/mdc/sync";
	private AppParams params;

	@Before
	public void setUp() {
		// The values are set before each test, because AppParams keeps whatever an earlier test
		// left.
		params = AppParams.getInstance();
		params.setValue("serverurl", URL);
		params.setValue("logintype", 0);
		params.setValue("remotelogin", 0);
		params.setValue("serveruser", "agent");
		params.setValue("serverpwd", "agent");
		params.setValue("loctype", 0);
		params.setValue("synctype", 0);
	}

	/** Starts the app, logs in on its login dialog and returns the main screen. */
	private static FrmDataCollectionChoice startAndLogin(String user, String pwd) throws Exception {
		// start runs the splash and returns the main screen, whose login dialog is then the latest
		// dialog.
		FrmDataCollectionChoice main = FrmStartSplashTest.start();
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) login.findViewById(R.id.txtUser)).setText(user);
		((EditText) login.findViewById(R.id.txtPwd)).setText(pwd);
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Launcher.settle(2);
		// A closed dialog after settling shows the login was accepted.
		assertFalse(login.isShowing());
		return main;
	}

	@Test
	public void adminOpensTheConfigurationFromTheMenuAndSavesThePrinter() throws Exception {
		FrmDataCollectionChoice main = startAndLogin("admin", "admin");
		// Menu item 3 is the configuration item, visible only for the admin login.
		MenuItem config = menuItem(main, 3);
		assertTrue(config.isVisible());
		main.onOptionsItemSelected(config);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(FrmConfig.class.getName(), next.getComponent().getClassName());
		FrmConfig frm = Robolectric.buildActivity(FrmConfig.class, next).setup().get();

		EditText url = (EditText) frm.findViewById(R.id.txtServerUrl);
		assertEquals(URL, url.getText().toString());
		// The server url is shown but cannot be edited here.
		assertFalse(url.isEnabled());
		((EditText) frm.findViewById(R.id.txtPrinter)).setText("00:11:22:33:44:55");
		((RadioButton) frm.findViewById(R.id.rbPrintTypeZebra)).setChecked(true);
		frm.onOptionsItemSelected(menuItem(frm, 2));

		assertEquals(frm.getString(R.string.msgConfDataSaved), ShadowToast.getTextOfLatestToast());
		assertTrue(frm.isFinishing());
		assertEquals("00:11:22:33:44:55", params.getStringValue("printerid"));
		// The Zebra button is stored as printer type 2.
		assertEquals(2, params.getIntValue("printertype"));
		// Saving writes the url back unchanged.
		assertEquals(URL, params.getStringValue("serverurl"));
	}

	@Test
	public void anAgentHasNoConfigurationItem() throws Exception {
		assertFalse(menuItem(startAndLogin("agent", "agent"), 3).isVisible());
	}

	@Test
	public void savingWithRemoteLoginKeepsTheStoredCredentials() throws Exception {
		// With remote login the user field shows "--" in place of the stored user, and saving must
		// not write that back.
		params.setValue("remotelogin", 1);
		params.setValue("serverpwd", "secret");
		FrmConfig frm = Robolectric.buildActivity(FrmConfig.class).setup().get();
		assertEquals("--", ((EditText) frm.findViewById(R.id.txtUser)).getText().toString());
		((EditText) frm.findViewById(R.id.txtPrinter)).setText("00:11:22:33:44:55");
		frm.onOptionsItemSelected(menuItem(frm, 2));
		assertTrue(frm.isFinishing());
		assertEquals("agent", params.getStringValue("serveruser"));
		assertEquals("secret", params.getStringValue("serverpwd"));
	}

	@Test
	public void settingsThatBreakTheRulesAreNotSaved() throws Exception {
		// With these location values the save is refused with the validity and interval message.
		params.setValue("loctype", 2);
		params.setValue("locints", 30);
		params.setValue("locpositionvalidsec", 30);
		params.setValue("locpositionaccuracymeters", 10);
		params.setValue("printerid", "");
		FrmConfig frm = Robolectric.buildActivity(FrmConfig.class).setup().get();
		((EditText) frm.findViewById(R.id.txtPrinter)).setText("00:11:22:33:44:55");
		frm.onOptionsItemSelected(menuItem(frm, 2));
		assertEquals(frm.getString(R.string.msgConfValidityGreaterThenLocInterval), ShadowToast.getTextOfLatestToast());
		// A refused save keeps the screen open, and the printer id typed in is not stored.
		assertFalse(frm.isFinishing());
		assertEquals("", params.getStringValue("printerid"));
	}
}
