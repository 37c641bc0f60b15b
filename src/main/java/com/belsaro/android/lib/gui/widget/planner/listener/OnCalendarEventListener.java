/*
 * Callbacks that receive a CalendarViewEvent when one is created (with a flag for whether it is
 * new), removed, clicked or selected, plus a request for detail identified by two strings.
 */
package com.belsaro.android.lib.gui.widget.planner.listener;

import com.belsaro.android.lib.gui.widget.planner.model.CalendarViewEvent;

public interface OnCalendarEventListener {
	
	public void onEventCreate(CalendarViewEvent calEvent, boolean newEvent);
	
	public void onEventRemove(CalendarViewEvent calEvent);
	
	public void onEventClick(CalendarViewEvent calEvent);
	
	public void onEventSelect(CalendarViewEvent calEvent);
	 
	public void onRequestTabGenDetail(String tabGenDefId, String tabGenKeyDetail);

}
