package com.belsaro.android.lib.gui.widget.planner.listener;

import com.belsaro.android.lib.gui.widget.planner.model.CalendarViewEvent;

/**
 * Clicks on the rows of the planner's event list (EventAdapter).
 */
public interface OnEventAdapterListener {

	public void OnEventClick(CalendarViewEvent e);

	/**
	 * e is null when the selection is cleared.
	 */
	public void OnEventSelected(CalendarViewEvent e);

	public void OnEventLongClick(CalendarViewEvent e);

	public void OnEventDetailClick(CalendarViewEvent e);

	public void OnEventEditClick(CalendarViewEvent e);

}
