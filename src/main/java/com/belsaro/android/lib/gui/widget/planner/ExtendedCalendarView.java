/*
 * Builds a vertical layout in code: a header with previous and next buttons around the month
 * title, a row of seven week day names, and a seven column grid fed by a CalendarAdapter. The view
 * keeps its own selected Calendar and passes it to the adapter, which stores a clone. The adapter
 * holds the shown month, and updateTitle reads it when there is an adapter, otherwise the
 * selection. The month buttons move only the shown month, never the selection.
 */
package com.belsaro.android.lib.gui.widget.planner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Month calendar: a header with the month name and buttons to the previous and next month, the
 * week day names, and the days of the month from a CalendarAdapter. A click on a day selects it.
 */
public class ExtendedCalendarView extends LinearLayout {

	public interface OnDayClickListener {
		public void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day);
	}

	private CalendarAdapter mAdapter = null;
	private OnDayClickListener mOnDayClickListener = null;
	/**
	 * Changed in place by clicks and by setDate; the adapter keeps its own clone, so each change
	 * has to be passed on with setSelected.
	 */
	private Calendar mSelected = Calendar.getInstance();
	private final TextView mTxtMonth;
	private final GridView mGrid;

	public ExtendedCalendarView(Context context) {
		this(context, null);
	}

	public ExtendedCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		// Header
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(HORIZONTAL);
		header.setGravity(Gravity.CENTER_VERTICAL);
		Button btnPrev = new Button(context);
		btnPrev.setText("<");
		btnPrev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveMonth(-1);
			}
		});
		Button btnNext = new Button(context);
		btnNext.setText(">");
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveMonth(1);
			}
		});
		mTxtMonth = new TextView(context);
		mTxtMonth.setGravity(Gravity.CENTER);
		header.addView(btnPrev, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Zero width with weight 1 lets the title take all the room between the two buttons.
		header.addView(mTxtMonth, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		header.addView(btnNext, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Week day names, starting on the locale's first day of the week
		LinearLayout weekDays = new LinearLayout(context);
		weekDays.setOrientation(HORIZONTAL);
		SimpleDateFormat sdfDay = new SimpleDateFormat("EEE");
		Calendar cal = Calendar.getInstance();
		// Moves to the first day of the current week and then steps one day at a time, so the
		// names follow the locale order the adapter uses for its empty leading cells.
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		for (int i = 0; i < 7; i++) {
			TextView txt = new TextView(context);
			txt.setGravity(Gravity.CENTER);
			txt.setText(sdfDay.format(cal.getTime()));
			weekDays.addView(txt, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		addView(weekDays, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Days
		mGrid = new ExpandedGridView(context);
		mGrid.setNumColumns(7);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Empty cells before the first day give null and are ignored, so they neither
				// select a day nor call the listener.
				Day day = mAdapter.getItem(position);
				if (day == null) {
					return;
				}
				mSelected.set(day.getYear(), day.getMonth(), day.getDay());
				mAdapter.setSelected(mSelected);
				if (mOnDayClickListener != null) {
					mOnDayClickListener.onDayClicked(parent, view, position, id, day);
				}
			}
		});
		addView(mGrid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		updateTitle();
	}

	/**
	 * Shows the adapter's month, with its day selected.
	 */
	public void setCalendarAdapter(CalendarAdapter adapter) {
		mAdapter = adapter;
		// A copy, so later clicks on this view do not change the adapter's Calendar directly.
		mSelected = (Calendar) adapter.getSelected().clone();
		mGrid.setAdapter(adapter);
		updateTitle();
	}

	public void setOnDayClickListener(OnDayClickListener listener) {
		mOnDayClickListener = listener;
	}

	public Date getSelectedDate() {
		return mSelected.getTime();
	}

	/**
	 * Selects the day yyyyMMdd and shows its month. A text that is not such a date is ignored.
	 */
	public void setDate(String yyyyMMdd) {
		try {
			Date date = new SimpleDateFormat("yyyyMMdd").parse(yyyyMMdd);
			mSelected.setTime(date);
		} catch (Exception e) {
			return;
		}
		// Without an adapter only the title follows the new date; a later setCalendarAdapter
		// replaces the selection with the adapter's own.
		if (mAdapter != null) {
			mAdapter.setSelected(mSelected);
			// Also shows the month that holds the date, e.g. "20240305" shows March 2024 with the
			// 5th selected.
			mAdapter.setMonth(mSelected);
		}
		updateTitle();
	}

	/**
	 * Redraws the days, e.g. after the events changed.
	 */
	public void refreshCalendar() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		updateTitle();
	}

	private void moveMonth(int months) {
		if (mAdapter == null) {
			return;
		}
		// Cloned so the adapter's month is changed only through setMonth, which recounts the
		// leading cells; the adapter keeps the month on day 1, so adding -1 to March 1 gives
		// February 1 with no end of month clamping.
		Calendar month = (Calendar) mAdapter.getMonth().clone();
		month.add(Calendar.MONTH, months);
		mAdapter.setMonth(month);
		updateTitle();
	}

	private void updateTitle() {
		Calendar month = mAdapter != null ? mAdapter.getMonth() : mSelected;
		mTxtMonth.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
	}

	/**
	 * A grid as tall as all its rows, so it shows whole inside a scrolling parent.
	 */
	private static class ExpandedGridView extends GridView {

		public ExpandedGridView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, since its top two
			// bits carry the mode; with AT_MOST the grid measures every row rather than a
			// scrolling height.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		}
	}
}
