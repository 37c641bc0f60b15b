/*
 * Callbacks for the outcomes of editing an event: a new event, changes to an existing one, its
 * deletion, or a press on an item's detail button.
 */
package com.belsaro.android.lib.gui.widget.planner.listener;

import com.belsaro.android.lib.gui.widget.planner.model.CalendarViewEvent;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDef;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDetail;

/**
 * Results of the event dialog (DialogEvent).
 */
public interface OnEventDialogListener {

	public void onCreateNewEvent(CalendarViewEvent calendarViewEvent);

	public void onUpdateEditEvent(CalendarViewEvent calendarViewEvent);

	public void onDeleteEditEvent(CalendarViewEvent calendarViewEvent);

	/**
	 * Receives the item definition together with the detail whose button was pressed.
	 */
	public void onButtonDetailClicked(ItemDef itemDef, ItemDetail itemDetail);

}
