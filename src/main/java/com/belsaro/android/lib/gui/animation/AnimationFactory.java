/*
 * Builds slide animations whose offsets are fractions of the parent's size, so 1.0 means one full
 * parent width or height. Each public factory picks a start and an end offset and hands them to
 * slide, which also sets the duration and the interpolator.
 */
package com.belsaro.android.lib.gui.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations relative to the parent. A null interpolator means an accelerating one.
 */
public class AnimationFactory {

	public static Animation inFromLeftAnimation(long duration, Interpolator interpolator) {
		// Starts one parent width to the left (-1.0) and ends in place (0.0); the right slide
		// mirrors this with +1.0, and the two bottom slides do the same along Y.
		return slide(-1.0f, 0.0f, 0.0f, 0.0f, duration, interpolator);
	}

	public static Animation inFromRightAnimation(long duration, Interpolator interpolator) {
		return slide(1.0f, 0.0f, 0.0f, 0.0f, duration, interpolator);
	}

	public static Animation inFromBottomAnimation(long duration, Interpolator interpolator) {
		return slide(0.0f, 0.0f, 1.0f, 0.0f, duration, interpolator);
	}

	public static Animation outToBottomAnimation(long duration, Interpolator interpolator) {
		return slide(0.0f, 0.0f, 0.0f, 1.0f, duration, interpolator);
	}

	private static Animation slide(float fromX, float toX, float fromY, float toY, long duration, Interpolator interpolator) {
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
		anim.setDuration(duration);
		anim.setInterpolator(interpolator != null ? interpolator : new AccelerateInterpolator());
		return anim;
	}
}
