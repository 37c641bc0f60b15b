package com.belsaro.mdc.android.gui.helper;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns the touch events fed to touch() into a click: a single finger that goes down and up
 * quickly without moving calls onClick. Scrolls, long presses and multi-touch gestures do not.
 */
public abstract class TouchEventToClickEvent {

	// Largest movement, in pixels, still taken as a tap
	private static final float MAX_TAP_DISTANCE_PX = 20f;

	private float downX = 0;
	private float downY = 0;
	private long downTime = 0;
	private boolean isTap = false;

	public abstract void onClick();

	public void touch(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downTime = event.getEventTime();
			isTap = true;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_CANCEL:
			isTap = false;
			break;

		case MotionEvent.ACTION_MOVE:
			if (isTap && isMoved(event)) isTap = false;
			break;

		case MotionEvent.ACTION_UP:
			if (isTap && !isMoved(event) && (event.getEventTime() - downTime) < ViewConfiguration.getLongPressTimeout()) {
				isTap = false;
				onClick();
			}
			isTap = false;
			break;
		}
	}

	private boolean isMoved(MotionEvent event) {
		return Math.abs(event.getX() - downX) > MAX_TAP_DISTANCE_PX || Math.abs(event.getY() - downY) > MAX_TAP_DISTANCE_PX;
	}
}
