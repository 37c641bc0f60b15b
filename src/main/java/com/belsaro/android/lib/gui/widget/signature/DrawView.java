package com.belsaro.android.lib.gui.widget.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.belsaro.android.lib.log.Log;

import java.io.FileOutputStream;

/**
 * Free hand drawing area (draws and signatures) on a white sheet. Strokes go into a bitmap as big
 * as the view; save() writes it as a JPEG among the app's private files.
 */
public class DrawView extends View {

	private static final float STROKE_WIDTH = 4f;

	private Bitmap mBitmap = null;
	private Canvas mCanvas = null;
	private Bitmap mPendingBitmap = null;
	private final Path mPath = new Path();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private float mLastX;
	private float mLastY;
	private boolean mDrawn = false;

	public DrawView(Context context) {
		super(context);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(STROKE_WIDTH * getResources().getDisplayMetrics().density);
	}

	public int getColor() {
		return mPaint.getColor();
	}

	/**
	 * Colour of the next strokes.
	 */
	public void setColor(int color) {
		mPaint.setColor(color);
	}

	/**
	 * Wipes the sheet.
	 */
	public void clear() {
		mPath.reset();
		mDrawn = false;
		if (mCanvas != null) {
			mCanvas.drawColor(Color.WHITE);
		}
		invalidate();
	}

	/**
	 * Draws bitmap over the sheet, scaled to fill it. Before the view has a size, the bitmap is
	 * kept and drawn as soon as it gets one.
	 */
	public void drawBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		if (mCanvas == null) {
			mPendingBitmap = bitmap;
			return;
		}
		mCanvas.drawBitmap(bitmap, null, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), mBitmapPaint);
		mDrawn = true;
		invalidate();
	}

	/**
	 * Saves the sheet as a JPEG named fileName among the app's private files. Returns fileName,
	 * or an empty string when the sheet is blank or could not be saved.
	 */
	public String save(String fileName) {
		if (mBitmap == null || !mDrawn) {
			return "";
		}
		try {
			FileOutputStream fos = getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			boolean ok = mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			return ok ? fileName : "";
		} catch (Exception e) {
			Log.printException(this, e);
			return "";
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0) {
			return;
		}
		Bitmap old = mBitmap;
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mCanvas.drawColor(Color.WHITE);
		if (old != null) {
			mCanvas.drawBitmap(old, 0, 0, mBitmapPaint);
		}
		if (mPendingBitmap != null) {
			drawBitmap(mPendingBitmap);
			mPendingBitmap = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		}
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPath.reset();
			mPath.moveTo(x, y);
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
			mPath.lineTo(x, y);
			// A tap leaves a dot
			if (mCanvas != null) {
				mCanvas.drawPath(mPath, mPaint);
				mCanvas.drawPoint(x, y, mPaint);
				mDrawn = true;
			}
			mPath.reset();
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}
}
