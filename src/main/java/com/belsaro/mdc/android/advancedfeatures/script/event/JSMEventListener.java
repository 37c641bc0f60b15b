package com.belsaro.mdc.android.advancedfeatures.script.event;

/** Receives the events raised by the javascript modules.
 *  The event ids are defined in JSMEventID. */
public interface JSMEventListener {
	/**
	 * The parameters depend on eventId; EVENT_ID_JSMUI_HIDE_JSPANEL sends none.
	 */
	public void onJSMEvent(int eventId, String...parameter);
}
