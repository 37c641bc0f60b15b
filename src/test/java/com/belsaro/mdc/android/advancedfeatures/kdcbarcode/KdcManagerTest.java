/*
 * Checks the Bluetooth KDC barcode reader from end to end. A reader is paired through
 * Robolectric's Bluetooth shadows, picked in the configuration screen, and its scanned text then
 * fills a KDC question in a data collection. Each test starts with a fresh app and an in-process
 * sync server from TestServer. tearDown closes the KdcManager instance before it stops the server,
 * so no reader connection carries into the next test. pairedReader and waitForReader are public
 * static helpers that other test classes can call to drive the same reader.
 */
package com.belsaro.mdc.android.advancedfeatures.kdcbarcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsaro.mdc.android.Launcher;
import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.FrmConfig;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.FrmQuestionTest;
import com.belsaro.mdc.android.gui.QuestionOpener;
import com.belsaro.mdc.android.gui.smc.R;

@RunWith(RobolectricTestRunner.class)
public class KdcManagerTest {

	/**
	 * pairedReader registers the reader under this address, and the saved setting is expected to
	 * hold it in brackets after the device name.
	 */
	public static final String ADDRESS = "00:11:22:AA:BB:CC";
	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
	}

	@After
	public void tearDown() {
		KdcManager.getInstance(RuntimeEnvironment.getApplication()).close();
		server.stop();
	}

	/** The host's part: Bluetooth on and a KDC reader paired; returns the reader's side of its serial line. */
	public static OutputStream pairedReader() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice reader = adapter.getRemoteDevice(ADDRESS);
		shadowOf(reader).setName("KDC350");
		shadowOf(adapter).setBondedDevices(Collections.singleton(reader));
		// Bytes written to the returned stream reach the app as if the reader had read them from
		// its serial line.
		return shadowOf(reader.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder();
	}

	/** Lets KdcManager's connect thread (it waits 500 ms) connect and its messages run on the main looper, until done. */
	public static void waitForReader(BooleanSupplier done) throws Exception {
		// This runs at most 100 settle rounds and returns quietly if done never turns true, so the
		// caller's next assertion is what reports the failure.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Launcher.settle(1);
	}

	@Test
	public void readerPickedInConfigFillsTheKdcQuestion() throws Exception {
		OutputStream reader = pairedReader();
		// The sync loads the sample questionnaires, which include the "Text (KDC)" question
		// reached below.
		server.sync(RuntimeEnvironment.getApplication());
		FrmConfig config = Robolectric.buildActivity(FrmConfig.class).setup().get();
		((ViewGroup) config.findViewById(R.id.txtKdc).getParent()).getChildAt(1).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// Only one device is bonded, so the first itemValue row is that reader.
		picker.findViewById(R.id.itemValue).performClick();
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Launcher.settle(1);
		// Menu item 2 saves the settings; the assertion after it checks the stored value.
		shadowOf(config).clickMenuItem(2);
		assertEquals("KDC350 [" + ADDRESS + "]", AppParams.getInstance().getStringValue("kdcbtaddress"));

		FrmQuestion frm = QuestionOpener.walkTo(null, "Text (KDC)").get();
		// Clicking the KDC summary makes the question listen to the reader, and the newline ends
		// the scanned code "K-77".
		frm.findViewById(R.id.txtSummaryKdc).performClick();
		reader.write("K-77\n".getBytes());
		waitForReader(() -> ((TextView) frm.findViewById(R.id.txtInput)).getText().length() > 0);
		FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
		// Question 36 is the KDC question. Pressing NEXT stores the input field's text as its
		// answer.
		assertEquals("K-77", AppDataCollection.getInstance().getAnswerValueOfQuestion(36));
	}
}
