/*
 * Turns a plain EditText into a tap-to-pick date or time field. The constructor blocks typing,
 * installs a touch listener and fills the field with the current moment. On each tap, the shown
 * text is parsed back into a Date and used to seed a DateDialog or TimeDialog. The dialog's
 * callback then writes the chosen value back as zero-padded text. The FieldType fixed at
 * construction decides which formatter, parser and dialog are used.
 */
package com.belsaro.mdc.android.gui.helper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belsaro.android.lib.gui.dialog.DateDialog;
import com.belsaro.android.lib.gui.dialog.OnDateDialogListener;
import com.belsaro.android.lib.gui.dialog.OnTimeDialogListener;
import com.belsaro.android.lib.gui.dialog.TimeDialog;
import com.belsaro.mdc.android.app.AppDateTime;
import com.belsaro.mdc.android.app.AppGuiCustomization;

import java.util.Calendar;
import java.util.Date;

public class EditTextAsDateTime {

	private final static int DATE_DPI_WIDTH = 170;
	private final static int TIME_DPI_WIDTH = 170;

	public enum FieldType{DATE, TIME};

	private Context ctx = null;
	private EditText txt = null;
	private FieldType fieldType = null;
	
	
	/**
	 * The context is taken from the view itself, so the dialogs open on the window that hosts the
	 * field.
	 */
	public EditTextAsDateTime(EditText txt, FieldType fieldType) {
		this.ctx = txt.getContext();
		this.txt = txt;
		this.fieldType = fieldType;
		setEditTextAsDateField();
		setDateTime(new Date());
	}
	
	/**
	 * Format code 2 (date) and 21 (time) are the same codes the pickers use to parse the text
	 * back, so both sides must change together.
	 */
	public void setDateTime(Date dt) {
		if (fieldType == FieldType.DATE) {
			String sDate = AppDateTime.convertDateToString(dt, 2);
			txt.setText(sDate);
		}else if (fieldType == FieldType.TIME) {
			String sTime = AppDateTime.convetTimeToString(dt, 21);  		
			txt.setText(sTime);
		}
	}
	
	private void setEditTextAsDateField() {

		txt.setSingleLine(true);
		txt.setCursorVisible(false);
		txt.setLongClickable(false);
		// With no key listener the keyboard cannot edit the text, so the dialogs are the only way
		// to change the value.
		txt.setKeyListener(null);
		
		txt.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reacting only to ACTION_UP opens one dialog per tap instead of one for each down
				// or move event.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (fieldType == FieldType.DATE) {
						showDatePicker(ctx, txt);
					}else if (fieldType == FieldType.TIME) {
						showTimePicker(ctx, txt);
					}
				}
				// Returning false leaves the event unconsumed, so the EditText still handles focus
				// and clicks as usual.
				return false;
			}
		});
	}
	
	
	private void showDatePicker(final Context ctx, final EditText txt) {
		String txtDate = txt.getText().toString();
		Date dt = AppDateTime.convertStringToDate(txtDate, 2, new Date());
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		DateDialog dateDialog = new DateDialog(ctx, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		dateDialog.setDividerColor(AppGuiCustomization.getInstance().getActionBarColor());
		dateDialog.setOnDateDialogListener(new OnDateDialogListener() {
			@Override
			public void onDateChanged(int year, int month, int dayOfMonth, Calendar calendar) {
    			// Day and month are padded to two digits, e.g. day 5 and month 3 become "05" and
    			// "03", and are joined as day/month/year.
    			String sDay   = 	dayOfMonth < 10 ? "0"+dayOfMonth : String.valueOf(dayOfMonth);
    			String  sMonth   = 	month < 10 ? "0"+month : String.valueOf(month);

    			txt.setText(sDay + "/" + sMonth + "/" + year);
			}
		});
		dateDialog.show();
	}

	
	private void showTimePicker(final Context ctx, final EditText txt) {
		String txtDate = txt.getText().toString();
		Date dt = AppDateTime.convertStringToTime(txtDate, 21, new Date());
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		TimeDialog datePickerDialog = new TimeDialog(ctx, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		datePickerDialog.setDividerColor(AppGuiCustomization.getInstance().getActionBarColor());
		datePickerDialog.setOnTimeDialogListener(new OnTimeDialogListener() {	
			@Override
			public void onTimeChanged(int hour, int minute, Calendar calendar) {
    			// Hour 9 and minute 7 become "09:07".
    			String sHour   = 	hour < 10 ? "0"+hour : String.valueOf(hour);
    			String sMinute   = 	minute < 10 ? "0"+minute : String.valueOf(minute);
    			
    			txt.setText(sHour + ":" + sMinute);
			}});
		datePickerDialog.show();
	}

}
