package com.belsaro.android.lib.gui.widget.video;

/**
 * Notified by AdvancedVideoView just before the player starts, stops or pauses.
 */
public interface OnStartStopPauseListener {

	public void onStart();

	public void onStop();

	public void onPause();

}
