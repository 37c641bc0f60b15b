package com.belsaro.android.lib.gui.dialog;

import java.util.Calendar;

/**
 * Callback invoked when the user confirms the time in a TimeDialog.
 */
public interface OnTimeDialogListener {

	/**
	 * @param hour Hour of day inserted by user
	 * @param minute Minute inserted by user
	 * @param calendar Calendar with the selected time
	 */
	public void onTimeChanged(int hour, int minute, Calendar calendar);

}
