/*
 * Integer event codes that JSMUi raises on a JSMEventListener to ask for a toast, a message
 * dialog, or for the script panel to be shown, hidden or written.
 */
package com.belsaro.mdc.android.advancedfeatures.script.event;

public interface JSMEventID {
	public static final int EVENT_ID_JSMUI_SHOW_TOAST 	   = 1;
	public static final int EVENT_ID_JSMUI_SHOW_MESSAGE    = 2;

	public static final int EVENT_ID_JSMUI_SHOW_JSPANEL    = 3;
	public static final int EVENT_ID_JSMUI_HIDE_JSPANEL	   = 4;
	public static final int EVENT_ID_JSMUI_WRITE_JSPANEL   = 5;
}
