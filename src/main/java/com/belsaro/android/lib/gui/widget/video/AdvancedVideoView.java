/*
 * A VideoView that tells an optional listener about start, stopPlayback and pause. Each override
 * notifies first and then runs the base behaviour.
 */
package com.belsaro.android.lib.gui.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class AdvancedVideoView extends VideoView {

	private OnStartStopPauseListener mStartStopPauseListener = null;
	
	
	public AdvancedVideoView(Context context) {
		super(context);
	}
		
	public AdvancedVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AdvancedVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	/**
	 * Holds a single listener; a new call replaces it, and null turns notifications off.
	 */
	public void setOnStartStopPauseListener(OnStartStopPauseListener startStopPauseListener) {
		mStartStopPauseListener = startStopPauseListener;
	}
	 
	/**
	 * The listener fires before super.start(), so playback has not yet begun when the callback
	 * runs.
	 */
	@Override
	public void start() {
		if(mStartStopPauseListener != null)
			mStartStopPauseListener.onStart();
		
		super.start();
	}

	@Override
	public void stopPlayback() {
		if(mStartStopPauseListener != null)
			mStartStopPauseListener.onStop();
		
		super.stopPlayback();
	}

	@Override
	public void pause() {		
		if(mStartStopPauseListener != null)
			mStartStopPauseListener.onPause();
		
		super.pause();
	}
}
