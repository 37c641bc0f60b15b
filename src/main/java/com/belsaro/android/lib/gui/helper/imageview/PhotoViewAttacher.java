/*
 * Keeps three matrices for an ImageView. The base matrix places the drawable as the chosen scale
 * type would, the supplementary matrix holds the user's zoom and pan, and their product is what
 * the view draws. Pinches go through a ScaleGestureDetector and one-finger moves pan; both change
 * only the supplementary matrix and then apply the product again. A change in layout size, or a
 * call to update(), rebuilds the base matrix and drops the zoom.
 */
package com.belsaro.android.lib.gui.helper.imageview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Adds pinch to zoom and drag to an ImageView. The image is first placed as the chosen scale type
 * would place it, then the user's zoom (1x to 3x) and pan are applied on top. The attacher turns
 * the view's own scale type to MATRIX.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	private static final float MAX_SCALE = 3.0f;

	private final ImageView mImageView;
	private final ScaleGestureDetector mScaleDetector;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
	private float mLastX;
	private float mLastY;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		mImageView.setOnTouchListener(this);
		mImageView.addOnLayoutChangeListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Clamps the factor so the zoom stays between 1x and 3x; e.g. at scale 2.5 a
				// factor of 1.5 would give 3.75, so it becomes 3.0 / 2.5 = 1.2.
				if (scale * factor > MAX_SCALE) factor = MAX_SCALE / scale;
				if (scale * factor < 1.0f) factor = 1.0f / scale;
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
	}

	/**
	 * How the image is placed before any zoom. Takes effect at the next update().
	 */
	public void setScaleType(ImageView.ScaleType scaleType) {
		// MATRIX is ignored, so the base placement is always computed from a named scale type
		// while the view itself runs in MATRIX mode.
		if (scaleType != ImageView.ScaleType.MATRIX) {
			mScaleType = scaleType;
		}
	}

	/**
	 * Places the current drawable again (after it or the scale type changed) and drops the zoom.
	 */
	public void update() {
		// Reset before the rebuild, so a zoom made for the old drawable or size is not carried
		// over.
		mSuppMatrix.reset();
		updateBaseMatrix();
		applyMatrix();
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Only a change in width or height counts; a view that merely moves keeps its placement.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// No pan during a pinch or with several fingers, but the last position is still stored
			// so the next one-finger move starts from here without a jump.
			if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				mSuppMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				applyMatrix();
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Panning goes on with the remaining finger, without a jump
			int idx = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(idx);
			mLastY = event.getY(idx);
			break;
		}
		return true;
	}

	/**
	 * Only scales and translations are ever posted to the supp matrix, so its X scale is the
	 * user's zoom relative to the base placement.
	 */
	private float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void updateBaseMatrix() {
		mBaseMatrix.reset();
		Drawable d = mImageView.getDrawable();
		float viewW = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		float viewH = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		// Leaves the identity matrix when there is nothing to measure, e.g. before the first
		// layout while the width is still 0.
		if (d == null || viewW <= 0 || viewH <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dW = d.getIntrinsicWidth();
		float dH = d.getIntrinsicHeight();
		float widthScale = viewW / dW;
		float heightScale = viewH / dH;

		if (mScaleType == ImageView.ScaleType.CENTER) {
			mBaseMatrix.postTranslate((viewW - dW) / 2f, (viewH - dH) / 2f);
		} else if (mScaleType == ImageView.ScaleType.CENTER_CROP) {
			float scale = Math.max(widthScale, heightScale);
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((viewW - dW * scale) / 2f, (viewH - dH * scale) / 2f);
		} else if (mScaleType == ImageView.ScaleType.CENTER_INSIDE) {
			// Never enlarges: a 200x100 image in a 400x400 view gets min(1, min(2, 4)) = 1, so it
			// stays at natural size, centred.
			float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((viewW - dW * scale) / 2f, (viewH - dH * scale) / 2f);
		} else if (mScaleType == ImageView.ScaleType.FIT_XY) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, dW, dH), new RectF(0, 0, viewW, viewH), Matrix.ScaleToFit.FILL);
		} else {
			Matrix.ScaleToFit fit = mScaleType == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
					: mScaleType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER;
			mBaseMatrix.setRectToRect(new RectF(0, 0, dW, dH), new RectF(0, 0, viewW, viewH), fit);
		}
	}

	private void applyMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}
}
