/*
 * Writes a splash image into the public download folder and sets the three look settings, then
 * starts the splash screen and the main screen it launches. It checks the image, the action bar
 * title, the status bar colour and the title of the first dialog. tearDown blanks the same three
 * keys, because AppParams keeps them for later tests.
 */
package com.belsaro.mdc.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.mdc.android.Launcher;
import com.belsaro.mdc.android.gui.FrmDataCollectionChoice;
import com.belsaro.mdc.android.gui.FrmStartSplash;
import com.belsaro.mdc.android.gui.smc.R;

@RunWith(RobolectricTestRunner.class)
public class AppGuiCustomizationTest {

	/** The app's singletons outlive a test: the next tests get the plain look back. */
	@After
	public void tearDown() {
		for (String key : new String[] { "guicustomsplashimage", "guicustomactionbartitle", "guicustomactionbarcolor" }) {
			AppParams.getInstance().setValue(key, "");
		}
	}

	/** The look a server sends in its settings: title, colour and a splash image among the downloaded resources. */
	@Test
	public void titleColourAndSplashFromTheSettingsAreShown() throws Exception {
		// The image goes under PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME, while the setting below names it
		// relative to that folder with backslashes, and the splash still has to find it.
		File image = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME + "/img/splash.png");
		image.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(image)) {
			// A 12×7 image is used, so a width of 12 shows that the splash shows this file and not
			// a built-in picture.
			Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AppParams params = AppParams.getInstance();
		params.setValue("guicustomsplashimage", "\\img\\splash.png");
		params.setValue("guicustomactionbartitle", "ACME Field");
		params.setValue("guicustomactionbarcolor", "FF0000");
		// With an empty server url, the main screen opens the activation dialog that the last
		// assertion checks.
		params.setValue("serverurl", "");

		FrmStartSplash splash = Robolectric.buildActivity(FrmStartSplash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		ImageView img = (ImageView) splash.findViewById(R.id.imgSplash);
		assertEquals(12, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

		// Settling gives the splash time to finish and start the main screen, which is then read
		// from the next started activity.
		Launcher.settle(10);
		FrmDataCollectionChoice main = Robolectric.buildActivity(FrmDataCollectionChoice.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		assertEquals("ACME Field", main.getSupportActionBar().getTitle());
		// The status bar takes a darker shade of the bar colour; "FF0000" is read as the opaque
		// colour 0xFFFF0000.
		assertEquals(ColorHelper.getDarkerColor(0xFFFF0000), main.getWindow().getStatusBarColor());
		assertEquals("ACME Field", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()); // the activation dialog
	}
}
