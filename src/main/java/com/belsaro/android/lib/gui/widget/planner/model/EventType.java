package com.belsaro.android.lib.gui.widget.planner.model;

/**
 * Which events the planner lets the user create: from a table (lookup), free ones, both, or none.
 */
public enum EventType {
	LOOKUP_ONLY,
	FREE_ONLY,
	LOOKUP_AND_FREE,
	NOTHING
}
