package com.belsaro.android.lib.gui.widget.planner.listener;

/**
 * Result of the colour dialog (DialogSimpleColorSelector).
 */
public interface OnSimpleColorDialogListener {

	public void onSelectedColor(int color);

}
