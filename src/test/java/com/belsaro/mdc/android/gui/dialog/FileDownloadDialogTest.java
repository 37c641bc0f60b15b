/*
 * Checks two ways remote files reach local storage, using a TestServer started before each test
 * and stopped after it. In one, FrmPdfView is given a server URL, downloads the document and shows
 * its page. In the other, a sync leads to a questionnaire's image being fetched. Both tests
 * compare the local file byte for byte with the matching file under the stubs sync-data resources
 * folder.
 */
package com.belsaro.mdc.android.gui.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
import android.widget.TextView;

import com.belsaro.mdc.android.Launcher;
import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.gui.FrmPdfView;
import com.belsaro.mdc.android.gui.smc.R;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadDialogTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static byte[] read(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	/** A document link of a record opens FrmPdfView, which downloads it with FileDownloadDialog and shows it. */
	@Test
	public void documentIsDownloadedAndShown() throws Exception {
		// The document URL is derived from the sync endpoint: a base ending in /sync becomes one
		// ending in /resources/doc/sample.pdf.
		String url = server.getUrl().replace("/sync", "/resources/doc/sample.pdf");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmPdfView.class).putExtra(FrmPdfView.KEY_EXTRA_LOCAL_FILE_PATH, url);
		FrmPdfView frm = Robolectric.buildActivity(FrmPdfView.class, intent).setup().get();
		Launcher.settle();
		// A "1/1" page label means the one-page sample was downloaded and opened.
		assertEquals("1/1", ((TextView) frm.findViewById(R.id.txtPage)).getText().toString());
		assertArrayEquals(read(new File("stubs/sync-data/resources/doc/sample.pdf")),
				read(new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME + "/doc/sample.pdf")));
	}

	/** After a sync the questionnaire's background image (questionnairesext) is fetched by ResourcesDownloader. */
	@Test
	public void syncFetchesQuestionnaireResources() throws Exception {
		File local = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME + "/img/background.png");
		// Deleted first so a copy left by an earlier test can't end the wait below at once.
		local.delete();
		server.sync(RuntimeEnvironment.getApplication());
		byte[] served = read(new File("stubs/sync-data/resources/img/background.png"));
		// Waits up to 50 settle steps until the file has the served length, so a half-written file
		// isn't compared.
		for (int i = 0; i < 50 && local.length() != served.length; i++) Launcher.settle(1);
		assertArrayEquals(served, read(local));
	}
}
