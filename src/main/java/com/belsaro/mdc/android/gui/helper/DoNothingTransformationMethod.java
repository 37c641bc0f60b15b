package com.belsaro.mdc.android.gui.helper;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Transformation that shows the text exactly as typed (the opposite of a password mask).
 */
public class DoNothingTransformationMethod implements TransformationMethod {

	@Override
	public CharSequence getTransformation(CharSequence source, View view) {
		return source;
	}

	@Override
	public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
	}

}
