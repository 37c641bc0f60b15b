/*
 * Starts the app through its splash screen and checks what the main screen asks for first. It asks
 * for activation when no server URL is set, and shows a login dialog when the login type is 0.
 * When the starting intent names a questionnaire, no new login dialog appears. start builds the
 * splash, waits, and builds the main screen from the intent the splash started. menuItem fills a
 * Robolectric menu from a screen's options menu so a test can select an item directly. No test
 * server is used; parameters are set directly on the AppParams singleton.
 */
package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.belsaro.mdc.android.Launcher;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.smc.R;

@RunWith(RobolectricTestRunner.class)
public class FrmStartSplashTest {

	/** Launches the splash as the launcher does and builds the screen it opens, which must be the main screen. */
	public static FrmDataCollectionChoice start(Intent intent) throws Exception {
		FrmStartSplash splash = Robolectric.buildActivity(FrmStartSplash.class, intent).setup().get();
		Launcher.settle(10);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Fails here unless the splash's next activity is the main screen.
		assertEquals(FrmDataCollectionChoice.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(FrmDataCollectionChoice.class, next).setup().get();
	}

	public static FrmDataCollectionChoice start() throws Exception {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	/** The item with that id of the screen's options menu as the screen builds it. */
	public static MenuItem menuItem(Activity activity, int id) {
		RoboMenu menu = new RoboMenu(activity);
		// The menu is filled by calling onCreateOptionsMenu directly, with no activity lifecycle
		// involved.
		activity.onCreateOptionsMenu(menu);
		// Returns null if the screen adds no item with that id.
		return menu.findItem(id);
	}

	@Test
	public void firstRunOpensTheMainScreenAskingForActivation() throws Exception {
		// a first run has no server URL yet (set it: the app's singletons outlive a test)
		AppParams.getInstance().setValue("serverurl", "");
		FrmDataCollectionChoice main = start();
		assertFalse(main.isFinishing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The activation dialog must show its email and password area.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.llActivationEmailPwd).getVisibility());
	}

	@Test
	public void loginAskedOnAServerWithLoginTypeUserAndPasswordUnlessAQuestionnaireIsGivenFromOutside() throws Exception {
		// With a server URL set, the first-run case above no longer applies, so the login type
		// decides what is shown.
		AppParams.getInstance().setValue("serverurl", "http://127.0.0.1:1/mdc/sync");
		AppParams.getInstance().setValue("logintype", 0);
		start();
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		assertNotNull(login.findViewById(R.id.chkRememberMe));
		// Dismissed so the next check can tell whether a new dialog appears.
		login.dismiss();

		start(new Intent(Intent.ACTION_MAIN).putExtra("externalidq", "7"));
		// The string extra is kept as the int 7 on the App singleton.
		assertEquals(7, App.getInstance().getExternalIdq());
		// The latest dialog is still the dismissed login, so starting with an external
		// questionnaire shows no new one.
		assertSame(login, ShadowDialog.getLatestDialog());
	}
}
