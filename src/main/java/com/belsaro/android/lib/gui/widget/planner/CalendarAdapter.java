package com.belsaro.android.lib.gui.widget.planner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.gui.widget.planner.model.CalendarViewEvent;
import com.belsaro.android.lib.gui.widget.planner.model.ColorListItem;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDef;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDetail;

import java.util.Calendar;
import java.util.Vector;

/**
 * The days of one month for ExtendedCalendarView, one cell per day in a seven column grid whose
 * weeks start on the locale's first day; the cells before the first day are empty. A cell shows
 * the day number and one coloured mark per event of that day (up to three).
 * Subclasses supply the events, the item definitions and the colours for the planner.
 */
public abstract class CalendarAdapter extends BaseAdapter {

	private static final int MAX_EVENT_MARKS = 3;
	private static final int SELECTED_DAY_COLOR = Color.parseColor("#400099CC");

	protected Context mContext;
	private Calendar mMonth;
	private Calendar mSelected;
	private int mLeadingCells;

	public CalendarAdapter(Context context, Calendar cal) {
		mContext = context;
		mSelected = (Calendar) cal.clone();
		setMonth(mSelected);
	}

	// ------------------------------------------------------------------ //
	// Supplied by the subclass
	// ------------------------------------------------------------------ //

	/**
	 * The events of one day (yyyyMMdd).
	 */
	public abstract Vector<CalendarViewEvent> getEventsOfDay(String yyyyMMdd);

	/**
	 * The event with this key, or null.
	 */
	public abstract CalendarViewEvent getEvent(String eventKey);

	public abstract boolean isReadOnly();

	public abstract ItemDef getItemDef1();

	public abstract Vector<ItemDetail> getItemList1();

	public abstract ItemDef getItemDef2();

	public abstract Vector<ItemDetail> getItemList2();

	public abstract Vector<ColorListItem> getCalendarEventColors();

	// ------------------------------------------------------------------ //
	// Month and selection, used by ExtendedCalendarView
	// ------------------------------------------------------------------ //

	/**
	 * Shows the month that holds cal.
	 */
	void setMonth(Calendar cal) {
		mMonth = (Calendar) cal.clone();
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		mLeadingCells = (mMonth.get(Calendar.DAY_OF_WEEK) - mMonth.getFirstDayOfWeek() + 7) % 7;
		notifyDataSetChanged();
	}

	Calendar getMonth() {
		return mMonth;
	}

	void setSelected(Calendar cal) {
		mSelected = (Calendar) cal.clone();
		notifyDataSetChanged();
	}

	Calendar getSelected() {
		return mSelected;
	}

	// ------------------------------------------------------------------ //
	// BaseAdapter
	// ------------------------------------------------------------------ //

	@Override
	public int getCount() {
		return mLeadingCells + mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The Day of the cell, or null for an empty cell.
	 */
	@Override
	public Day getItem(int position) {
		if (position < mLeadingCells) {
			return null;
		}
		return new Day(mMonth.get(Calendar.YEAR), mMonth.get(Calendar.MONTH), position - mLeadingCells + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return position >= mLeadingCells;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		float density = mContext.getResources().getDisplayMetrics().density;

		LinearLayout cell = new LinearLayout(mContext);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		cell.setMinimumHeight((int) (44 * density));
		cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Day day = getItem(position);
		if (day == null) {
			return cell;
		}

		TextView txtDay = new TextView(mContext);
		txtDay.setGravity(Gravity.CENTER);
		txtDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		txtDay.setText(String.valueOf(day.getDay()));
		if (day.isSameDay(Calendar.getInstance())) {
			txtDay.setTypeface(Typeface.DEFAULT_BOLD);
		}
		cell.addView(txtDay);

		if (day.isSameDay(mSelected)) {
			cell.setBackgroundColor(SELECTED_DAY_COLOR);
		}

		LinearLayout marks = new LinearLayout(mContext);
		marks.setOrientation(LinearLayout.HORIZONTAL);
		marks.setGravity(Gravity.CENTER_HORIZONTAL);
		Vector<CalendarViewEvent> events = getEventsOfDay(day.getYyyyMMdd());
		int markSize = (int) (6 * density);
		for (int i = 0; events != null && i < events.size() && i < MAX_EVENT_MARKS; i++) {
			View mark = new View(mContext);
			mark.setBackgroundColor(events.get(i).getColor());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(markSize, markSize);
			lp.setMargins(1, 1, 1, 1);
			marks.addView(mark, lp);
		}
		cell.addView(marks, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, markSize + 2));

		return cell;
	}
}
