package com.belsaro.mdc.android.gui;

import static com.belsaro.mdc.android.gui.FrmStartSplashTest.menuItem;
import static com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupTest.findText;
import static com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupTest.idle;
import static com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupTest.openLookupsQuestionnaire;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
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
import android.widget.VideoView;

import com.artfulbits.aiCharts.ChartView;
import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.smc.R;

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
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(printer).setName("Printer");
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		shadowOf(adapter).setEnabled(true);
		return printer;
	}

	/** What was sent to the printer, once the print button is enabled again. */
	public static String printed(BluetoothDevice printer, View printButton) throws Exception {
		InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
		printButton.performClick();
		idle();
		for (int i = 0; i < 30 && !printButton.isEnabled(); i++) idle();
		byte[] b = new byte[sink.available()];
		sink.read(b);
		return new String(b, StandardCharsets.ISO_8859_1);
	}

	@Test
	public void aRecordDetailShowsChartAndMediaAndPrintsOnThePrinterPickedInTheConfiguration() throws Exception {
		BluetoothDevice printer = pairPrinter();
		FrmConfig cfg = Robolectric.buildActivity(FrmConfig.class).setup().get();
		cfg.onBtnPrinterSelectClick(null);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		findText(picker.getWindow().getDecorView(), "Printer [00:11:22:33:44:55]").performClick();
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		cfg.onOptionsItemSelected(menuItem(cfg, 2));
		assertEquals("Printer [00:11:22:33:44:55]", AppParams.getInstance().getStringValue("printerid"));

		FrmQuestion frm = openLookupsQuestionnaire();
		shadowOf(frm).clickMenuItem(4); // next: the price search
		idle();
		View root = frm.getWindow().getDecorView();
		root.findViewById(R.id.btnSearch).performClick();
		idle();
		root.findViewById(R.id.itemButton).performClick(); // the detail of P001
		Intent next = shadowOf(frm).getNextStartedActivity();
		FrmRecordDetail detail = Robolectric.buildActivity(FrmRecordDetail.class, next).setup().get();
		idle();

		assertNotNull(findText(detail.findViewById(R.id.detailLinearContainer), "Stock"));
		ChartView chart = (ChartView) ((ViewGroup) detail.findViewById(R.id.chartLinearContainer)).getChildAt(0);
		assertEquals(2, chart.getSeries().get(0).getPoints().size());
		assertEquals("Stock 4", chart.getSeries().get(0).getPoints().get(1).getLabel());
		ViewGroup thumbs = (ViewGroup) detail.findViewById(R.id.thumbContainer);
		assertEquals(2, thumbs.getChildCount());
		assertNotNull(((android.widget.ImageView) thumbs.getChildAt(1).findViewById(R.id.thumbImage)).getDrawable());
		VideoView video = (VideoView) detail.findViewById(R.id.detailVideo);
		assertEquals(View.VISIBLE, video.getVisibility());
		assertTrue(shadowOf(video).getVideoURIString().endsWith("detail/p001.mp4"));

		Button print = (Button) detail.findViewById(R.id.btnPrintDetail);
		assertEquals(View.VISIBLE, print.getVisibility());
		String text = printed(printer, print);
		assertTrue(text, text.contains("Price list\r\n") && text.contains("Sample shop\r\n"));
		assertTrue(text, text.contains("Code: P001\r\nPrice: 12\r\nStock: 4\r\n"));
	}
}
