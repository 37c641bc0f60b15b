/*
 * Feeds FrmBarcode synthetic camera frames. showToCamera reaches the scanner's camera and preview
 * surface through reflection, raises the surface, draws a QR code into a grey-scale frame and
 * passes it to the preview callback. One test scans in bulk mode and finishes from the menu; the
 * other scans from a text question and checks that the code becomes its answer.
 */
package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

@RunWith(RobolectricTestRunner.class)
public class FrmBarcodeTest {

	@Before
	public void setUp() throws Exception {
		// A back-facing camera registered as id 0 gives the scanner a camera to open.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
	}

	/** The camera's preview frame (Y plane) showing a QR code of the given text. */
	private static void showToCamera(FrmBarcode barcode, String text) throws Exception {
		java.lang.reflect.Field f = FrmBarcode.class.getDeclaredField("mScannerView");
		f.setAccessible(true);
		Object scanner = f.get(barcode);
		f = scanner.getClass().getDeclaredField("mCamera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(scanner);
		// the host's part: the preview surface comes up
		f = scanner.getClass().getDeclaredField("mPreview");
		f.setAccessible(true);
		android.view.SurfaceView preview = (android.view.SurfaceView) f.get(scanner);
		// Each surface callback is told the surface exists, as a device would do once the preview
		// is on screen.
		for (android.view.SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(preview.getHolder());
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code's side is the shorter preview side minus 20, leaving a 10-pixel white margin; a
		// 640×480 preview would give 460.
		int side = Math.min(size.width, size.height) - 20;
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// The buffer has the NV21 size, a full Y plane plus half as much again for colour, and is
		// filled with 255, which is white.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < side; y++)
			for (int x = 0; x < side; x++)
				if (m.get(x, y)) frame[(y + 10) * size.width + x + 10] = 0;
		shadowOf(camera).invokePreviewCallback(frame);
	}

	private static FrmBarcode start(Intent intent) {
		return Robolectric.buildActivity(FrmBarcode.class, intent).setup().get();
	}

	@Test
	public void bulkModeKeepsEachCodeOnceUntilDone() throws Exception {
		FrmBarcode barcode = start(new Intent().putExtra(FrmBarcode.PARAM_USE_BULK_MODE, true));
		showToCamera(barcode, "A1");
		showToCamera(barcode, "A1");
		showToCamera(barcode, "B2");
		// Menu.FIRST + 1 ends bulk mode and returns the codes; the repeated "A1" appears only
		// once, in scan order.
		shadowOf(barcode).clickMenuItem(android.view.Menu.FIRST + 1);
		Intent result = shadowOf(barcode).getResultIntent();
		assertEquals(Arrays.asList("A1", "B2"), result.getStringArrayListExtra(FrmBarcode.RETURN_BARCODES));
		assertEquals(Arrays.asList("QRCODE", "QRCODE"), result.getStringArrayListExtra(FrmBarcode.RETURN_FORMATS));
	}

	@Test
	public void scannedCodeBecomesTheTextAnswer() throws Exception {
		com.belsaro.mdc.android.TestServer server = new com.belsaro.mdc.android.TestServer();
		// The server is stopped in finally even when an assertion fails.
		try {
			FrmQuestion frm = QuestionOpener.walkTo(server, "Text").get();
			frm.findViewById(com.belsaro.mdc.android.gui.smc.R.id.imgTakeBarcode).performClick();
			// the host's part: Robolectric's activity reports no focused view unless told, a device's its window's
			shadowOf(frm).setCurrentFocus(frm.getWindow().getCurrentFocus());
			org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(frm).getNextStartedActivityForResult();
			FrmBarcode barcode = start(scan.intent);
			showToCamera(barcode, "QR-42");
			// The scanner's result is handed back to the question as its activity result.
			shadowOf(frm).receiveResult(scan.intent, shadowOf(barcode).getResultCode(), shadowOf(barcode).getResultIntent());
			FrmQuestionTest.press(frm, FrmQuestionTest.NEXT);
			// The text question is question 3, whose stored answer is the scanned text.
			assertEquals("QR-42", com.belsaro.mdc.android.app.AppDataCollection.getInstance().getAnswerValueOfQuestion(3));
		} finally {
			server.stop();
		}
	}
}
