package com.belsaro.android.lib.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belsaro.android.lib.R;
import com.belsaro.android.lib.gui.helper.pickerview.PickerUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Time Picker Dialog.
 */

public class TimeDialog {

	/** Color of the dividers */
	private int mDividerColor;

	/** Text view to update the title */
	private TextView txtDialogTitle;

	/** Listener */
	private OnTimeDialogListener mOnTimeDialogListener = null;

	/** Dialog prompting the user fill the time */
	private AlertDialog mDialog = null;

	/** Context to work with the layout */
	private Context mContext;

	/** Layout inflater */
	private LayoutInflater inflater;

	/** Main view of the time picker */
	private View mainView;

	/** Widget of the time picker dialog */
	private TimePicker mTimePicker;

	public TimeDialog(Context context, int hour, int minute) {

		mContext = context;

		/* From the main activity get the context and inflate the right layout */
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainView = inflater.inflate(R.layout.dialog_time, null);

		/* Become visible the time picker view */
		mTimePicker = (TimePicker) mainView.findViewById(R.id.tmInput);
		// Set before the hour so values 0 to 23 show without an AM/PM field.
		mTimePicker.setIs24HourView(true);
		mTimePicker.setVisibility(View.VISIBLE);
		// The int is autoboxed to the Integer that setCurrentHour takes.
		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(minute);
		mTimePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					// Both titles are set: before API 21 the visible title is the custom view,
					// which mDialog.setTitle does not change.
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						String title = getSelectedFormattedTime();
						mDialog.setTitle(title);
						if (txtDialogTitle != null)
							txtDialogTitle.setText(title);
					}
				});
	}

	public void show() {

		/* Instantiate the custom dialog builder */
		CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
		// mDividerColor stays 0 until setDividerColor is called, which as an ARGB int is fully
		// transparent.
		builder.setDividerColor(mDividerColor);

		/* Set the custom dialog title */
		builder.setTitle(getSelectedFormattedTime());
		// mainView is added to a new builder on every show(), so it must have no parent by then.
		if (mainView.getParent() != null)
			((ViewGroup) mainView.getParent()).removeView(mainView);
		builder.setView(mainView);

		/* The user can close the dialog */
		builder.setCancelable(true);

		/*
		 * get the text view of the title to force it to be refreshed with every
		 * change of the timePicker
		 */
		txtDialogTitle = builder.getTitleView();

		/* Cancel button */
		builder.setNegativeButton(mContext.getString(R.string.btn_dialog_cancel),
				new DialogInterface.OnClickListener() {
					// This two-argument overload keeps the builder's default dismiss handling, so
					// the framework also closes the dialog.
					public void onClick(DialogInterface dialog, int idOnClick) {
						mDialog.dismiss();
					}
				});

		/* Ok button */
		builder.setPositiveButton(mContext.getString(R.string.btn_dialog_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int idOnClick) {
						/*
						 * Send the result and close the dialog only if a
						 * listener is set
						 */
						if (mOnTimeDialogListener != null) {
							mOnTimeDialogListener.onTimeChanged(getHour(),
									getMinute(), getSelectedCalendarTime());
							mDialog.dismiss();
						}
					}
				});
		// mDialog is first assigned here; the button and time-change callbacks read it.
		mDialog = builder.show();
	}

	/**
	 * Change the color of the dialog divider and of the picker dividers
	 **/
	public void setDividerColor(int dividerColor) {
		this.mDividerColor = dividerColor;
		// The picker changes at once; the dialog divider takes the stored color only at the next
		// show().
		PickerUtil.setPickerDividerColor(mTimePicker, dividerColor);
	}

	/**
	 * SET a callback to be invoked on time change.
	 **/
	public void setOnTimeDialogListener(
			OnTimeDialogListener onTimeDialogListener) {
		this.mOnTimeDialogListener = onTimeDialogListener;
	}

	/**
	 * @return RETURN the current selected hour.
	 **/
	public int getHour() {
		// HOUR_OF_DAY gives 0 to 23, matching the 24-hour picker.
		return getSelectedCalendarTime().get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * @return RETURN the current selected minute.
	 **/
	public int getMinute() {
		return getSelectedCalendarTime().get(Calendar.MINUTE);
	}

	/**
	 * @return RETURN the current selected Calendar from the picker
	 **/
	private Calendar getSelectedCalendarTime() {

		// Date fields keep today and seconds keep the current value; only hour and minute come
		// from the picker.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
		cal.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
		return cal;
	}

	/**
	 * @return RETURN the current selected Calendar from the picker as formatted
	 *         string
	 **/
	private String getSelectedFormattedTime() {
		// Zero-padded 24-hour time: hour 9, minute 5 gives "09:05".
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(getSelectedCalendarTime().getTime());
	}
}
