/*
 * Opens the About dialog from the main screen's options menu and checks that its version text is
 * the installed package's versionName prefixed with "Ver. ". It then taps the dialog's
 * reactivation link and checks that the About dialog closes and the newest dialog is the
 * activation one, with its email and password section visible. AppParams is a shared singleton, so
 * the server URL and login type are set before FrmStartSplashTest.start builds the main screen.
 */
package com.belsaro.mdc.android.gui.dialog;

import static com.belsaro.mdc.android.gui.FrmStartSplashTest.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.FrmDataCollectionChoice;
import com.belsaro.mdc.android.gui.FrmStartSplashTest;
import com.belsaro.mdc.android.gui.smc.R;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {

	@Test
	public void aboutFromTheMainMenuShowsTheVersionAndItsLinkOpensTheActivation() throws Exception {
		AppParams.getInstance().setValue("serverurl", "http://127.0.0.1:1/mdc/sync");
		AppParams.getInstance().setValue("logintype", 3); // login disabled: the main screen shows no dialog
		FrmDataCollectionChoice main = FrmStartSplashTest.start();
		main.onOptionsItemSelected(menuItem(main, 5));

		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		assertEquals("Ver. " + version, ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());

		about.findViewById(R.id.txtLinkReactivate).performClick();
		assertFalse(about.isShowing());
		// getLatestAlertDialog now returns the dialog the link opened, not the About dialog
		// captured above.
		AlertDialog activation = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(activation.isShowing());
		assertEquals(View.VISIBLE, activation.findViewById(R.id.llActivationEmailPwd).getVisibility());
	}
}
