/*
 * Styles itself as a badge and, when the target has a ViewGroup parent, puts a FrameLayout in the
 * target's place at the same index and with the same layout params. The target and the badge both
 * go into that FrameLayout, so the badge overlaps the target. show() turns the stored position
 * into FrameLayout gravity and makes the badge visible.
 */
package com.belsaro.android.lib.gui.widget.badge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red label (a counter) drawn over a corner of a target view. The target is moved into a
 * FrameLayout that takes its place in its parent, and the badge is laid over it. Hidden until
 * show() is called.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private int mBadgePosition = POSITION_TOP_RIGHT;

	public BadgeView(Context context, View target) {
		super(context);

		int padH = dipToPixels(5);
		int padV = dipToPixels(1);
		setPadding(padH, padV, padH, padV);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#CCFF0000"));
		background.setCornerRadius(dipToPixels(8));
		setBackgroundDrawable(background);
		setVisibility(View.GONE);

		// With no ViewGroup parent the badge is styled but never added to any layout, so show()
		// only changes its own params and visibility.
		if (target != null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			// The target has to leave its parent before it can join the container; the container
			// then takes its index and params, so the siblings keep their order.
			parent.removeView(target);

			FrameLayout container = new FrameLayout(context);
			parent.addView(container, index, lp);
			container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Added after the target, so the badge is drawn on top of it.
			container.addView(this);
		}
	}

	/**
	 * One of the POSITION_ constants.
	 */
	public void setBadgePosition(int position) {
		mBadgePosition = position;
	}

	public void show() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (mBadgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		// Any value that is not one of the constants, like the initial POSITION_TOP_RIGHT, places
		// the badge top right.
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		setLayoutParams(lp);
		setVisibility(View.VISIBLE);
	}

	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}
}
