package com.belsaro.android.lib.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.belsaro.android.lib.R;
import com.belsaro.android.lib.gui.helper.pickerview.PickerUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date Picker Dialog.
 */

public class DateDialog {

	/** Color of the dividers */
	private int mDividerColor;

	/** Text view to update the title */
	private TextView txtDialogTitle;

	/** Listener */
	private OnDateDialogListener mOnDateDialogListener = null;

	/** Dialog prompting the user fill the date */
	private AlertDialog mDialog = null;

	/** Context to work with the layout */
	private Context mContext;

	/** Layout inflater */
	private LayoutInflater inflater;

	/** Main view of the date picker */
	private View mainView;

	/** Widget of the date picker dialog */
	private DatePicker mDatePicker;

	public DateDialog(Context context, int year, int monthOfYear,
			int dayOfMonth) {

		/* From the main activity get the context and inflate the right layout */
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainView = inflater.inflate(R.layout.dialog_date, null);

		/* Become visible the date picker view */
		mDatePicker = (DatePicker) mainView.findViewById(R.id.dtInput);
		mDatePicker.setVisibility(View.VISIBLE);
		/* Set the date shown at the entrance */
		mDatePicker.setCalendarViewShown(false);
		// Months are zero-based here and in getMonth, so 0 means January. The listener keeps the
		// title showing the selected date.
		mDatePicker.init(year, monthOfYear, dayOfMonth,
				new DatePicker.OnDateChangedListener() {
					// Both titles are set: before API 21 the visible title is the custom view,
					// which mDialog.setTitle does not change.
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String title = getSelectedFormattedDate();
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
		builder.setTitle(getSelectedFormattedDate());
		// mainView is added to a new builder on every show(), so it must have no parent by then.
		if (mainView.getParent() != null)
			((ViewGroup) mainView.getParent()).removeView(mainView);
		builder.setView(mainView);

		/* Force the user to press a button */
		builder.setCancelable(false);

		/*
		 * get the text view of the title to force it to be refreshed with every
		 * change of the datePicker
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
					// Also registered through the two-argument overload, so the framework
					// dismisses after this runs, whether or not a listener is set.
					public void onClick(DialogInterface dialog, int idOnClick) {
						/*
						 * Send the result and close the dialog only if a
						 * listener is set
						 */
						if (mOnDateDialogListener != null) {
							mOnDateDialogListener.onDateChanged(getYear(), getMonth(),
									getDayOfMonth(), getSelectedCalendar());
							mDialog.dismiss();
						}
					}
				});
		// mDialog is first assigned here; the button and date-change callbacks read it.
		mDialog = builder.show();
	}

	/**
	 * Change the color of the dialog divider and of the picker dividers
	 **/
	public void setDividerColor(int dividerColor) {
		this.mDividerColor = dividerColor;
		// The picker changes at once; the dialog divider takes the stored color only at the next
		// show().
		PickerUtil.setPickerDividerColor(mDatePicker, dividerColor);
	}

	/**
	 * Set a callback to be invoked on date change.
	 **/
	public void setOnDateDialogListener(OnDateDialogListener onTimeListener) {
		this.mOnDateDialogListener = onTimeListener;
	}

	/**
	 * @return RETURN the current selected year.
	 **/
	public int getYear() {
		return getSelectedCalendar().get(Calendar.YEAR);
	}

	/**
	 * @return RETURN the current selected month.
	 **/
	public int getMonth() {
		// Zero-based, as in Calendar.MONTH.
		return getSelectedCalendar().get(Calendar.MONTH);
	}

	/**
	 * @return RETURN the current selected day of the month.
	 **/
	public int getDayOfMonth() {
		return getSelectedCalendar().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * @return RETURN the current selected Calendar from the picker
	 **/
	private Calendar getSelectedCalendar() {

		// Starts from the current instant, so the time-of-day fields carry the present time, not
		// midnight.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, mDatePicker.getDayOfMonth());
		cal.set(Calendar.MONTH, mDatePicker.getMonth());
		cal.set(Calendar.YEAR, mDatePicker.getYear());
		return cal;
	}

	/**
	 * @return RETURN the current selected Calendar from the picker as
	 *         formatted string
	 **/
	private String getSelectedFormattedDate() {

		// Abbreviated weekday, day without leading zero, abbreviated month and four-digit year, in
		// the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy");
		return sdf.format(getSelectedCalendar().getTime());
	}

}
