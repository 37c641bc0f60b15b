/*
 * Two Robolectric checks on packaged resources. One reads a string through the application context
 * using the PDF library's own R class. The other walks every XML file in the source layout folder,
 * maps each file name to its generated R.layout id by reflection, and inflates it with a splash
 * activity's inflater, so a broken layout fails the test under its own name.
 */
package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.belsaro.mdc.android.gui.smc.R;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void fixedIdsOfTheMuPdfResourcesReadBack() {
		assertEquals("Yes", RuntimeEnvironment.getApplication().getString(com.artifex.mupdfdemo.R.string.yes));
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		// an activity of the app: <fragment> needs a FragmentActivity's inflater
		FrmStartSplash context = Robolectric.buildActivity(FrmStartSplash.class).create().get();
		LayoutInflater inflater = context.getLayoutInflater();
		File[] layouts = new File("src/main/res/layout").listFiles();
		for (File file : layouts) {
			String name = file.getName().replaceFirst("\\.xml$", "");
			// Reflection turns a file named x.xml into a read of the static field R.layout.x; a
			// layout with no such field throws NoSuchFieldException and fails the test.
			int id = R.layout.class.getField(name).getInt(null);
			try {
				assertNotNull(inflater.inflate(id, new FrameLayout(context), true));
			} catch (RuntimeException e) {
				throw new AssertionError("layout " + name, e);
			}
		}
	}
}
