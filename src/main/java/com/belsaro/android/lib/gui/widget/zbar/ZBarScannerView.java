/*
 * Runs a camera preview on a SurfaceView with a drawn view finder on top, and tries to decode a
 * barcode from every preview frame with one ZXing MultiFormatReader. Camera and surface can come
 * up in either order: startCamera and surfaceCreated each start the preview only when the other is
 * ready, tracked through mCamera and mSurfaceReady. onPreviewFrame turns the frame upright in
 * portrait, decodes its luminance plane, and on the first hit releases the camera before passing a
 * Result with a ZBar-style format name on. The torch choice is kept in mFlash and applied again
 * whenever the preview starts.
 */
package com.belsaro.android.lib.gui.widget.zbar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.belsaro.android.lib.log.Log;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import me.dm7.barcodescanner.core.R;

/**
 * Camera barcode scanner: the camera preview under a view finder (a dimmed frame with corner marks
 * and a laser line). Each preview frame is decoded until a barcode is found; then the camera is
 * released and the ResultHandler gets the result (call startCamera again to scan on).
 * ZBar's native decoder is not available, so frames are decoded with ZXing, limited to the
 * formats ZBar reads and reporting ZBar's format names.
 */
public class ZBarScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

	/**
	 * Called from onPreviewFrame after stopCamera has run, so the camera is already released while
	 * the handler runs.
	 */
	public interface ResultHandler {
		public void handleResult(Result rawResult);
	}

	private Camera mCamera = null;
	private boolean mSurfaceReady = false;
	private boolean mFlash = false;
	private ResultHandler mResultHandler = null;
	private final SurfaceView mPreview;
	/**
	 * Shared by every frame; its hints are set once in the constructor and it is reset after each
	 * decode attempt.
	 */
	private final MultiFormatReader mReader = new MultiFormatReader();

	public ZBarScannerView(Context context) {
		super(context);
		mPreview = new SurfaceView(context);
		mPreview.getHolder().addCallback(this);
		addView(mPreview);
		addView(new ViewFinderView(context));

		// Limiting POSSIBLE_FORMATS keeps ZXing from trying readers for other formats;
		// decodeWithState reuses the hints given here to setHints.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(
				com.google.zxing.BarcodeFormat.EAN_8, com.google.zxing.BarcodeFormat.EAN_13,
				com.google.zxing.BarcodeFormat.UPC_A, com.google.zxing.BarcodeFormat.UPC_E,
				com.google.zxing.BarcodeFormat.ITF, com.google.zxing.BarcodeFormat.RSS_14,
				com.google.zxing.BarcodeFormat.RSS_EXPANDED, com.google.zxing.BarcodeFormat.CODABAR,
				com.google.zxing.BarcodeFormat.CODE_39, com.google.zxing.BarcodeFormat.CODE_93,
				com.google.zxing.BarcodeFormat.CODE_128, com.google.zxing.BarcodeFormat.PDF_417,
				com.google.zxing.BarcodeFormat.QR_CODE));
		mReader.setHints(hints);
	}

	public void setResultHandler(ResultHandler resultHandler) {
		mResultHandler = resultHandler;
	}

	/**
	 * Opens the front or the back camera (the first one when none faces that way) and starts the
	 * preview. A camera already open is released first.
	 */
	public void startCamera(boolean useFrontCamera) {
		// A repeated call, for example after a result, thus never leaves the previous camera open.
		stopCamera();
		int wanted = useFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		// Id 0 is the fallback when no camera faces the wanted way; if opening fails, the catch
		// logs it and leaves mCamera null so the other methods do nothing.
		int cameraId = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == wanted) {
				cameraId = i;
				break;
			}
		}
		try {
			mCamera = Camera.open(cameraId);
		} catch (Exception e) {
			Log.printException(this, e);
			mCamera = null;
			return;
		}
		// In portrait the preview is turned a quarter turn; setDisplayOrientation does not change
		// the bytes handed to onPreviewFrame, which rotates them itself.
		if (isPortrait()) {
			mCamera.setDisplayOrientation(90);
		}
		// When the surface does not exist yet, surfaceCreated starts the preview later.
		if (mSurfaceReady) {
			startPreview();
		}
	}

	/**
	 * Stops the preview and releases the camera.
	 */
	public void stopCamera() {
		if (mCamera != null) {
			try {
				// The callback is removed before stopping so no frame is delivered for a camera
				// about to be released; release still runs if stopPreview throws.
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
			} catch (Exception e) {
				Log.printException(this, e);
			}
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Turns the torch on or off, when the camera has one.
	 */
	public void setFlash(boolean flag) {
		// Stored even without a camera so startPreview can apply it later; when the camera has no
		// FLASH_MODE_TORCH nothing changes, though getFlash still reports the stored value.
		mFlash = flag;
		if (mCamera != null) {
			try {
				Camera.Parameters parameters = mCamera.getParameters();
				if (parameters.getSupportedFlashModes() != null
						&& parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
					parameters.setFlashMode(flag ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(parameters);
				}
			} catch (Exception e) {
				Log.printException(this, e);
			}
		}
	}

	public boolean getFlash() {
		return mFlash;
	}

	public void toggleFlash() {
		setFlash(!mFlash);
	}

	// ------------------------------------------------------------------ //
	// SurfaceHolder.Callback
	// ------------------------------------------------------------------ //

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Whichever of this and startCamera comes second starts the preview.
		mSurfaceReady = true;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera stays open; only the preview stops, and the next surfaceCreated restarts it
		// together with the frame callback.
		mSurfaceReady = false;
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
		}
	}

	// ------------------------------------------------------------------ //
	// Camera.PreviewCallback
	// ------------------------------------------------------------------ //

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// A frame delivered after stopCamera finds mCamera null and is dropped.
		if (data == null || mCamera == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		int width = size.width;
		int height = size.height;
		// The first width*height bytes are the luminance plane of the default NV21 preview format;
		// a shorter buffer cannot hold it.
		if (data.length < width * height) {
			return;
		}
		// The sensor frame is landscape: turn it the way the user sees it
		if (isPortrait()) {
			// Rotates the luminance plane a quarter turn clockwise: pixel (x, y) goes to row x,
			// column height-1-y of a height-wide image. For a 640x480 frame, pixel (0,0) lands at
			// index 479, the end of the first 480-wide row, and width and height then become 480
			// and 640.
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			data = rotated;
			int tmp = width;
			width = height;
			height = tmp;
		}

		// Stays null when the frame holds no readable barcode; ReaderException covers the
		// not-found, checksum and format failures.
		com.google.zxing.Result zxResult = null;
		try {
			// The crop covers the whole frame and no horizontal flip is applied, so ZXing sees the
			// plane exactly as laid out above.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			zxResult = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// No barcode in this frame
		} finally {
			// Clears any state the readers keep between calls, so each frame is decoded on its
			// own.
			mReader.reset();
		}

		if (zxResult != null) {
			Result result = new Result(zxResult.getText(), new Result.BarcodeFormat(getZBarName(zxResult.getBarcodeFormat())));
			// The handler is read and the camera released before delivery; frames still in flight
			// then stop at the mCamera check above.
			ResultHandler handler = mResultHandler;
			stopCamera();
			if (handler != null) {
				handler.handleResult(result);
			}
		}
	}

	// ------------------------------------------------------------------ //
	// private
	// ------------------------------------------------------------------ //

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mPreview.getHolder());
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
			// The torch can only be set on an open camera, so the stored choice is applied again
			// each time the preview starts.
			setFlash(mFlash);
		} catch (Exception e) {
			Log.printException(this, e);
		}
	}

	private boolean isPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * ZBar's name of a format.
	 */
	private static String getZBarName(com.google.zxing.BarcodeFormat format) {
		// Three formats are renamed; the rest only lose their underscores, so EAN_13 gives EAN13,
		// QR_CODE gives QRCODE, CODE_128 gives CODE128 and UPC_A gives UPCA.
		switch (format) {
		case ITF:
			return "I25";
		case RSS_14:
			return "DATABAR";
		case RSS_EXPANDED:
			return "DATABAR_EXP";
		default:
			return format.name().replace("_", "");
		}
	}

	/**
	 * The frame drawn over the preview: a dimmed border around a centred square, corner marks and
	 * a red laser line across it.
	 */
	private static class ViewFinderView extends View {

		private final Paint mMaskPaint = new Paint();
		private final Paint mBorderPaint = new Paint();
		private final Paint mLaserPaint = new Paint();
		private final int mBorderLength;

		public ViewFinderView(Context context) {
			super(context);
			mMaskPaint.setColor(getResources().getColor(R.color.viewfinder_mask));
			mLaserPaint.setColor(getResources().getColor(R.color.viewfinder_laser));
			mLaserPaint.setStyle(Paint.Style.FILL);
			mBorderPaint.setColor(getResources().getColor(R.color.viewfinder_border));
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(getResources().getInteger(R.integer.viewfinder_border_width));
			mBorderLength = getResources().getInteger(R.integer.viewfinder_border_length);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int width = getWidth();
			int height = getHeight();
			// The square's side is three quarters of the shorter side: on a 1080x1920 view it is
			// 810, spanning 135 to 945 across and 555 to 1365 down.
			int side = Math.min(width, height) * 3 / 4;
			Rect frame = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

			// Full-width bands above and below the frame plus side bands only as tall as the frame
			// dim everything outside it without painting any area twice.
			canvas.drawRect(0, 0, width, frame.top, mMaskPaint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, mMaskPaint);
			canvas.drawRect(frame.right, frame.top, width, frame.bottom, mMaskPaint);
			canvas.drawRect(0, frame.bottom, width, height, mMaskPaint);

			// Each corner gets two lines of mBorderLength pixels running inward along the frame's
			// edges from that corner.
			canvas.drawLine(frame.left, frame.top, frame.left + mBorderLength, frame.top, mBorderPaint);
			canvas.drawLine(frame.left, frame.top, frame.left, frame.top + mBorderLength, mBorderPaint);
			canvas.drawLine(frame.right, frame.top, frame.right - mBorderLength, frame.top, mBorderPaint);
			canvas.drawLine(frame.right, frame.top, frame.right, frame.top + mBorderLength, mBorderPaint);
			canvas.drawLine(frame.left, frame.bottom, frame.left + mBorderLength, frame.bottom, mBorderPaint);
			canvas.drawLine(frame.left, frame.bottom, frame.left, frame.bottom - mBorderLength, mBorderPaint);
			canvas.drawLine(frame.right, frame.bottom, frame.right - mBorderLength, frame.bottom, mBorderPaint);
			canvas.drawLine(frame.right, frame.bottom, frame.right, frame.bottom - mBorderLength, mBorderPaint);

			// The laser is a bar three pixels high around the frame's middle row, inset two pixels
			// on the left and one on the right.
			int middle = frame.height() / 2 + frame.top;
			canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, mLaserPaint);
		}
	}
}
