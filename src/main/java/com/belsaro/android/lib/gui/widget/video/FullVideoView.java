package com.belsaro.android.lib.gui.widget.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Video view that takes all the space its parent gives it, instead of the video's aspect ratio.
 */
public class FullVideoView extends AdvancedVideoView {

	public FullVideoView(Context context) {
		super(context);
	}

	public FullVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FullVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
