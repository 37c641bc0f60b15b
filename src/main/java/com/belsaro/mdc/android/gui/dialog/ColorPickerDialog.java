/*
 * Modal colour picker drawn by a private custom view. The view paints a hue ring as a sweep
 * gradient and a centre circle filled with the current colour. Touches on or outside the ring set
 * that colour from the angle of the touch around the centre. A tap that starts and ends in the
 * centre passes the colour to the wrapped listener from onCreate, which forwards it to the caller
 * and dismisses the dialog.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dialog with a colour wheel: touching the ring picks the hue, shown in the centre circle;
 * tapping the centre confirms the colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private OnColorChangedListener mListener;
	private int mInitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Wraps the caller's listener so that confirming a colour also closes the dialog.
		OnColorChangedListener l = new OnColorChangedListener() {
			public void colorChanged(int color) {
				mListener.colorChanged(color);
				dismiss();
			}
		};
		float density = getContext().getResources().getDisplayMetrics().density;
		setContentView(new ColorPickerView(getContext(), l, mInitialColor, density));
	}


	private static class ColorPickerView extends View {

		/**
		 * Seven stops spread around the ring; the first and last are equal, so the sweep has no
		 * seam where the angle wraps from 1 back to 0.
		 */
		private static final int[] HUE_COLORS = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };

		private final int centerX;
		private final int centerY;
		private final int centerRadius;
		private final Paint ringPaint;
		private final Paint centerPaint;
		private final OnColorChangedListener listener;
		private boolean trackingCenter = false;

		ColorPickerView(Context c, OnColorChangedListener listener, int color, float density) {
			super(c);
			this.listener = listener;
			// Sizes are in dp: at density 2.0 the centre sits at 240 px, the view is 480 px square
			// and the centre circle has a radius of 72 px.
			centerX = (int) (120 * density);
			centerY = (int) (120 * density);
			centerRadius = (int) (36 * density);

			ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// The gradient is centred at 0,0 because onDraw moves the canvas origin to the view's
			// centre before drawing.
			ringPaint.setShader(new SweepGradient(0, 0, HUE_COLORS, null));
			ringPaint.setStyle(Paint.Style.STROKE);
			ringPaint.setStrokeWidth(36 * density);

			centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			centerPaint.setColor(color);
			centerPaint.setStrokeWidth(5 * density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The stroke is centred on the path, so the radius is centerX minus half the stroke,
			// 120 - 18 = 102 dp, which puts the ring's outer edge at 120 dp, the edge of the view.
			float r = centerX - ringPaint.getStrokeWidth() * 0.5f;
			canvas.translate(centerX, centerY);
			canvas.drawOval(new RectF(-r, -r, r, r), ringPaint);
			canvas.drawCircle(0, 0, centerRadius, centerPaint);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The measure specs are ignored; the view always asks for twice centerX by twice
			// centerY.
			setMeasuredDimension(centerX * 2, centerY * 2);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() - centerX;
			float y = event.getY() - centerY;
			// Touches beyond the ring are not rejected; any point outside the centre circle picks
			// a hue by its angle.
			boolean inCenter = Math.sqrt(x * x + y * y) <= centerRadius;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch that starts in the centre keeps trackingCenter set, so dragging it
				// afterwards does not change the colour.
				trackingCenter = inCenter;
				if (inCenter) break;
				// fall through: a touch on the ring picks its colour at once
			case MotionEvent.ACTION_MOVE:
				if (!trackingCenter) {
					float angle = (float) Math.atan2(y, x);
					// from -PI..PI to 0..1
					float unit = angle / (2 * (float) Math.PI);
					// Negative angles wrap round, e.g. -PI/2 gives -0.25, which becomes 0.75.
					if (unit < 0) unit += 1;
					centerPaint.setColor(interpolateColor(HUE_COLORS, unit));
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				// Confirms only when the touch both started and ended inside the centre circle.
				if (trackingCenter && inCenter) {
					listener.colorChanged(centerPaint.getColor());
				}
				trackingCenter = false;
				break;
			}
			// Consuming every event, ACTION_DOWN included, is what lets the view receive the MOVE
			// and UP events that follow.
			return true;
		}

		private int interpolateColor(int[] colors, float unit) {
			if (unit <= 0) return colors[0];
			if (unit >= 1) return colors[colors.length - 1];
			// Example: unit 0.75 gives p = 4.5, so i = 4 and the colour lies halfway between stops
			// 4 and 5. Since unit is below 1 here, i + 1 stays in range.
			float p = unit * (colors.length - 1);
			int i = (int) p;
			p -= i;
			int c0 = colors[i];
			int c1 = colors[i + 1];
			return Color.argb(ave(Color.alpha(c0), Color.alpha(c1), p), ave(Color.red(c0), Color.red(c1), p), ave(Color.green(c0), Color.green(c1), p), ave(Color.blue(c0), Color.blue(c1), p));
		}

		private int ave(int s, int d, float p) {
			// The blend is rounded, e.g. s = 0, d = 255, p = 0.5 gives 0 + round(127.5) = 128.
			return s + Math.round(p * (d - s));
		}
	}
}
