/*
 * Exercises the record detail screen reached from the lookups questionnaire's price search. It
 * covers the chart, thumbnails and video, printing to a Bluetooth printer picked in the
 * configuration, link text with an unclosed bracket, and a secure link to an encrypted PDF.
 * pairPrinter and printed are static so other tests can set up a bonded printer and read the bytes
 * written to its socket. detailOfP001 returns the intent the app starts rather than an activity,
 * so a test can change the record carried in it before FrmRecordDetail is built. The secure-link
 * test runs its own SyncServer over a temporary folder and stops it in finally.
 */
package com.belsaro.mdc.android.gui;

import static com.belsaro.mdc.android.gui.FrmStartSplashTest.menuItem;
import static com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupTest.findText;
import static com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupTest.idle;
import static com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupTest.openLookupsQuestionnaire;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.artfulbits.aiCharts.ChartView;
import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppEncryption;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.stubs.sync.SyncServer;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

@RunWith(RobolectricTestRunner.class)
public class FrmRecordDetailTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		server.sync(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The host: a paired Bluetooth printer "Printer [00:11:22:33:44:55]". */
	public static BluetoothDevice pairPrinter() {
		// BLUETOOTH_CONNECT is granted first because newer Android versions require it before
		// bonded devices and their names can be read.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(printer).setName("Printer");
		// This printer is the only bonded device.
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		shadowOf(adapter).setEnabled(true);
		return printer;
	}

	/** What was sent to the printer, once the print button is enabled again. */
	public static String printed(BluetoothDevice printer, View printButton) throws Exception {
		// The sink is taken before the print button is clicked, and the bytes read from it
		// afterwards are the returned text.
		InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
		printButton.performClick();
		idle();
		// After the first idle, up to thirty more rounds run while the button stays disabled;
		// printing counts as done once it is enabled again, and the loop stops after thirty rounds
		// either way.
		for (int i = 0; i < 30 && !printButton.isEnabled(); i++) idle();
		// available() sizes the buffer to the bytes already in the sink, and one read takes them.
		byte[] b = new byte[sink.available()];
		sink.read(b);
		// ISO-8859-1 maps each byte to one char, so the text keeps the bytes as sent, including
		// the CRLF line ends the test checks.
		return new String(b, StandardCharsets.ISO_8859_1);
	}

	/** From the main screen: the lookups questionnaire, the price search, the detail of P001, as the app starts it. */
	private static Intent detailOfP001() throws Exception {
		FrmQuestion frm = openLookupsQuestionnaire();
		shadowOf(frm).clickMenuItem(4); // next: the price search
		idle();
		View root = frm.getWindow().getDecorView();
		root.findViewById(R.id.btnSearch).performClick();
		idle();
		// findViewById returns the first itemButton among the window's views, which the tests take
		// as P001's row.
		root.findViewById(R.id.itemButton).performClick();
		return shadowOf(frm).getNextStartedActivity();
	}

	@Test
	public void aRecordDetailShowsChartAndMediaAndPrintsOnThePrinterPickedInTheConfiguration() throws Exception {
		BluetoothDevice printer = pairPrinter();
		FrmConfig cfg = Robolectric.buildActivity(FrmConfig.class).setup().get();
		// The handler is called directly; the picker it shows is then the latest alert dialog.
		cfg.onBtnPrinterSelectClick(null);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The entry is found by its shown text, the device name with the address in brackets,
		// which is the same string later stored as printerid.
		findText(picker.getWindow().getDecorView(), "Printer [00:11:22:33:44:55]").performClick();
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The printerid parameter is checked only after options item 2 of the configuration screen
		// is selected.
		cfg.onOptionsItemSelected(menuItem(cfg, 2));
		assertEquals("Printer [00:11:22:33:44:55]", AppParams.getInstance().getStringValue("printerid"));

		FrmRecordDetail detail = Robolectric.buildActivity(FrmRecordDetail.class, detailOfP001()).setup().get();
		idle();

		assertNotNull(findText(detail.findViewById(R.id.detailLinearContainer), "Stock"));
		ChartView chart = (ChartView) ((ViewGroup) detail.findViewById(R.id.chartLinearContainer)).getChildAt(0);
		// The first series has two points; the second is labelled with the field name and its
		// value, matching the Stock: 4 line printed below.
		assertEquals(2, chart.getSeries().get(0).getPoints().size());
		assertEquals("Stock 4", chart.getSeries().get(0).getPoints().get(1).getLabel());
		ViewGroup thumbs = (ViewGroup) detail.findViewById(R.id.thumbContainer);
		// Two thumbnails, and the second one has an image loaded.
		assertEquals(2, thumbs.getChildCount());
		assertNotNull(((android.widget.ImageView) thumbs.getChildAt(1).findViewById(R.id.thumbImage)).getDrawable());
		VideoView video = (VideoView) detail.findViewById(R.id.detailVideo);
		assertEquals(View.VISIBLE, video.getVisibility());
		assertTrue(shadowOf(video).getVideoURIString().endsWith("detail/p001.mp4"));

		Button print = (Button) detail.findViewById(R.id.btnPrintDetail);
		assertEquals(View.VISIBLE, print.getVisibility());
		String text = printed(printer, print);
		// Printed lines end with CRLF; the header lines are checked, then the code, price and
		// stock lines in that order.
		assertTrue(text, text.contains("Price list\r\n") && text.contains("Sample shop\r\n"));
		assertTrue(text, text.contains("Code: P001\r\nPrice: 12\r\nStock: 4\r\n"));
	}

	@Test
	public void aWebLinkWithAnUnclosedBracketIsShownWhole() throws Exception {
		Intent next = detailOfP001();
		// The record is taken out of the intent, changed and put back, so the new activity gets
		// the changed copy.
		TabGen tg = (TabGen) next.getSerializableExtra(FrmRecordDetail.KEY_EXTRA_TABGEN);
		// The opening bracket has no closing one, so everything after the web prefix must be shown
		// as the link text.
		tg.setVal03("web://www.example.com/manual[Manual");
		next.putExtra(FrmRecordDetail.KEY_EXTRA_TABGEN, tg);
		FrmRecordDetail detail = Robolectric.buildActivity(FrmRecordDetail.class, next).setup().get();
		assertNotNull(findText(detail.findViewById(R.id.detailLinearContainer), "www.example.com/manual[Manual"));
	}

	/**
	 * A secure link (files://, validity 14: the year; U: the user and password) to a two-page PDF encrypted with
	 * AppEncryption: it is downloaded, decrypted in place and shown by FrmPdfView.
	 */
	@Test
	public void aSecureDocumentLinkIsDecryptedAndShown() throws Exception {
		File data = Files.createTempDirectory("secure-data").toFile();
		// The file name starts with the 14 and U described above, and the whole name also goes
		// into the key below.
		File encrypted = new File(data, "resources/doc/14Ureport.pdf");
		encrypted.getParentFile().mkdirs();
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		Document doc = new Document();
		// The plain PDF is built in memory; only the encrypted bytes are written to disk.
		PdfWriter.getInstance(doc, plain);
		doc.open();
		doc.add(new Paragraph("page 1"));
		doc.newPage();
		doc.add(new Paragraph("page 2"));
		doc.close();
		// The key joins the current year, the file name and the user name and password strings;
		// the app must build the same key to decrypt.
		String key = Calendar.getInstance().get(Calendar.YEAR) + "14Ureport.pdf" + "agent" + "agent";
		Files.write(encrypted.toPath(), AppEncryption.getInstance(key).encrypt(plain.toByteArray()));
		// The server serves the temporary folder, and getPort gives the port used in the link
		// below.
		SyncServer files = new SyncServer(0, data, new File(data, "state"));
		files.start();
		try {
			Intent next = detailOfP001();
			TabGen tg = (TabGen) next.getSerializableExtra(FrmRecordDetail.KEY_EXTRA_TABGEN);
			tg.setVal03("files://http://127.0.0.1:" + files.getPort() + "/mdc/resources/doc/14Ureport.pdf[Report]");
			next.putExtra(FrmRecordDetail.KEY_EXTRA_TABGEN, tg);
			FrmRecordDetail detail = Robolectric.buildActivity(FrmRecordDetail.class, next).setup().get();
			// The link button sits in the row that holds the label, so the search starts from the
			// label's parent.
			View row = (View) findText(detail.findViewById(R.id.detailLinearContainer), "Report").getParent();
			row.findViewById(R.id.itemButtonHiperlink).performClick();
			idle();

			Intent viewer = shadowOf(detail).getNextStartedActivity();
			FrmPdfView pdf = Robolectric.buildActivity(FrmPdfView.class, viewer).setup().get();
			// The viewer opens on page 1 of 2.
			assertEquals("1/2", ((TextView) pdf.findViewById(R.id.txtPage)).getText().toString());
			String local = viewer.getStringExtra(FrmPdfView.KEY_EXTRA_LOCAL_FILE_PATH);
			// Reading the local file as a two-page PDF shows it was decrypted where it was saved.
			assertEquals(2, new PdfReader(local).getNumberOfPages());
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			files.stop();
		}
	}
}
