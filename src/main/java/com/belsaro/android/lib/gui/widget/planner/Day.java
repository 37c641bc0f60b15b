package com.belsaro.android.lib.gui.widget.planner;

import java.util.Calendar;
import java.util.Locale;

/**
 * A day cell of the month grid.
 */
public class Day {

	private final int mYear;
	private final int mMonth;
	private final int mDay;

	/**
	 * @param month 0-based, as in Calendar
	 */
	public Day(int year, int month, int day) {
		mYear = year;
		mMonth = month;
		mDay = day;
	}

	public int getYear() {
		return mYear;
	}

	public int getMonth() {
		return mMonth;
	}

	public int getDay() {
		return mDay;
	}

	/**
	 * The day as an eight digit key, e.g. "20240305".
	 */
	public String getYyyyMMdd() {
		return String.format(Locale.US, "%04d%02d%02d", mYear, mMonth + 1, mDay);
	}

	public boolean isSameDay(Calendar cal) {
		return cal.get(Calendar.YEAR) == mYear && cal.get(Calendar.MONTH) == mMonth && cal.get(Calendar.DAY_OF_MONTH) == mDay;
	}
}
