package com.belsaro.android.lib.gui.helper.color;

import android.graphics.Color;

/**
 * Colour helpers.
 */
public class ColorHelper {

	/**
	 * The same colour with its brightness (HSV value) lowered by 20%, alpha kept.
	 */
	public static int getDarkerColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.8f;
		return Color.HSVToColor(Color.alpha(color), hsv);
	}
}
