package com.belsaro.android.lib.gui.helper.pickerview;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.belsaro.android.lib.log.Log;

import java.lang.reflect.Field;

/**
 * Picker helpers.
 */
public class PickerUtil {

	/**
	 * Colours the selection dividers of every NumberPicker inside picker (a DatePicker or
	 * TimePicker in spinner mode). NumberPicker has no setter for it, so its divider drawable
	 * field is replaced.
	 */
	public static void setPickerDividerColor(ViewGroup picker, int color) {
		for (int i = 0; i < picker.getChildCount(); i++) {
			View child = picker.getChildAt(i);
			if (child instanceof NumberPicker) {
				try {
					Field f = NumberPicker.class.getDeclaredField("mSelectionDivider");
					f.setAccessible(true);
					f.set(child, new ColorDrawable(color));
					child.invalidate();
				} catch (Exception e) {
					Log.printException("PickerUtil.setPickerDividerColor", e);
				}
			} else if (child instanceof ViewGroup) {
				setPickerDividerColor((ViewGroup) child, color);
			}
		}
	}
}
