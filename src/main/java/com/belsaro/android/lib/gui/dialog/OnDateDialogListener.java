package com.belsaro.android.lib.gui.dialog;

import java.util.Calendar;

/**
 * Interfaccia di callback invocata quando l'utente imposta il valore della data.
 */
public interface OnDateDialogListener {

	/** 
	 * Callback to be invoked on date changed
	 * 
	 * @param year Year inserted by user
	 * @param monthOfYear Month inserted by user
	 * @param dayOfMonth Day inserted by user
	 * @param calendar Calendar with the selected date
	 */
	public void onDateChanged(int year, int monthOfYear, int dayOfMonth, Calendar calendar);
	
}
