/*
 * Draws its own round button in place of a background. onDraw fills a circle whose radius is the
 * smaller half side, in the normal or the pressed colour, and centres one letter on it. Each
 * setter stores its value and invalidates, so the next draw uses it.
 */
package com.belsaro.android.lib.gui.widget.fabmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * Round action button drawn in code: a circle in the normal colour (the pressed colour while
 * pressed) with a letter in its middle.
 */
public class FloatingActionButton extends ImageButton {

	private int mColorNormal = Color.DKGRAY;
	private int mColorPressed = Color.BLACK;
	private String mLetter = "";
	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLetterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FloatingActionButton(Context context) {
		this(context, null);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Drops the default ImageButton background, so only the drawn circle shows.
		setBackgroundDrawable(null);
		mLetterPaint.setColor(Color.WHITE);
		mLetterPaint.setTextAlign(Paint.Align.CENTER);
		setLetterSize(20);
	}

	public void setColorNormal(int color) {
		mColorNormal = color;
		invalidate();
	}

	public void setColorPressed(int color) {
		mColorPressed = color;
		invalidate();
	}

	/**
	 * The button shows the first character of text, in upper case.
	 */
	public void setLetter(String text) {
		// Null or blank text clears the letter; "  add" becomes "A".
		mLetter = (text == null || text.trim().length() == 0) ? "" : text.trim().substring(0, 1).toUpperCase();
		invalidate();
	}

	/**
	 * Letter size in sp.
	 */
	public void setLetterSize(int size) {
		mLetterPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for a 56dp square; resolveSize keeps that size unless the parent's spec is exact or
		// smaller.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Redraws when the pressed state flips, because onDraw chooses the colour with
		// isPressed().
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mCirclePaint.setColor(isPressed() ? mColorPressed : mColorNormal);
		canvas.drawCircle(cx, cy, Math.min(cx, cy), mCirclePaint);
		if (mLetter.length() > 0) {
			// ascent is negative, so subtracting the mean of descent and ascent moves the baseline
			// down until the glyphs sit centred on cy.
			float textY = cy - (mLetterPaint.descent() + mLetterPaint.ascent()) / 2f;
			canvas.drawText(mLetter, cx, textY, mLetterPaint);
		}
	}
}
