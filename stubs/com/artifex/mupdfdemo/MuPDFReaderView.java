/*
 * Stand-in for MuPDF's MuPDFReaderView: written from the app's calls, not the real library. It shows
 * the adapter's view of one page at a time (the pages are children 0 to count-1) and calls
 * onMoveToChild with the new child's index each time the page changes. moveTo takes the page number
 * counted from 1, as the app's seek bars pass it (progress + 1).
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class MuPDFReaderView extends FrameLayout {

	private Adapter adapter = null;
	private int current = 0;

	public MuPDFReaderView(Context context) {
		super(context);
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		current = 0;
		showCurrent();
	}

	public void moveToNext() {
		moveToChild(current + 1);
	}

	public void moveToPrevious() {
		moveToChild(current - 1);
	}

	public void moveTo(int page) {
		moveToChild(page - 1);
	}

	/** Shows the current page's view again. */
	public void refresh(boolean paginate) {
		showCurrent();
	}

	/** The plain page views always fill the width. */
	public void setFitWidth(boolean fitWidth) {
	}

	/** Called after the view moved to child i. */
	protected void onMoveToChild(int i) {
	}

	/** Out of range, or the page already shown, changes nothing. */
	private void moveToChild(int i) {
		if (adapter == null || i < 0 || i >= adapter.getCount() || i == current) {
			return;
		}
		current = i;
		showCurrent();
		onMoveToChild(i);
	}

	private void showCurrent() {
		removeAllViews();
		if (adapter != null && adapter.getCount() > 0) {
			addView(adapter.getView(current, null, this));
		}
	}
}
