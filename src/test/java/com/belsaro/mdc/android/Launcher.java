package com.belsaro.mdc.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsaro.mdc.android.gui.FrmStartSplash;

/**
 * Starts the app on its host, Robolectric, as a user does: launches FrmStartSplash, idles the main looper,
 * follows each activity that the app itself starts and prints what each screen shows (title, visible texts,
 * menu, open dialog), saving a PNG of each screen into target/screens. Not a test: run it with the README's
 * start command (mvn -B test-compile exec:exec), optionally with -Dexternalidq=N and -Dmdc.activation.url=URL.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static void main(String[] args) {
		// an empty setting leaves the app its own activation URL
		if (System.getProperty("mdc.activation.url", "").isEmpty()) System.clearProperty("mdc.activation.url");
		System.exit(new JUnitCore().run(Launcher.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (!System.getProperty("externalidq", "").isEmpty()) intent.putExtra("externalidq", System.getProperty("externalidq"));
		Activity activity = Robolectric.buildActivity(FrmStartSplash.class, intent).setup().get();
		for (int screen = 1; activity != null && screen <= 10; screen++) {
			settle();
			show(screen, activity);
			Intent next = shadowOf(activity).getNextStartedActivity();
			activity = next == null ? null : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	/** Lets the app's background tasks end and the main looper run what they post, its clock going on as time passes. */
	public static void settle() throws InterruptedException {
		settle(30);
	}

	public static void settle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		ShadowLooper.idleMainLooper();
	}

	private static void show(int screen, Activity activity) throws Exception {
		System.out.println("== screen " + screen + ": " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
		View root = activity.getWindow().getDecorView();
		printTexts(root, "   ");
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible()) System.out.println("   menu: " + item.getTitle());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("   dialog:");
			printTexts(dialog.getWindow().getDecorView(), "     ");
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	private static void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText());
			else if (text.getHint() != null) System.out.println(indent + view.getClass().getSimpleName() + ": [" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
		}
	}
}
