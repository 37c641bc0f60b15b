package com.belsaro.android.lib.gui.widget.verticalscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that takes over a touch only when it moves more vertically than horizontally, so
 * horizontally scrolling children keep their horizontal gestures.
 */
public class VerticalScroll extends ScrollView {

	private float mStartX;
	private float mStartY;

	public VerticalScroll(Context context) {
		super(context);
	}

	public VerticalScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartX = ev.getX();
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mStartX) > Math.abs(ev.getY() - mStartY)) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
