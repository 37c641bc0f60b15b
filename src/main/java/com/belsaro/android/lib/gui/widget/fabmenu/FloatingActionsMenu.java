package com.belsaro.android.lib.gui.widget.fabmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A "+" floating button that expands the action rows added to it (stacked above the button) and
 * collapses them again. Added views stay hidden while the menu is collapsed.
 */
public class FloatingActionsMenu extends LinearLayout {

	private FloatingActionButton mAddButton;
	private boolean mExpanded = false;

	public FloatingActionsMenu(Context context) {
		this(context, null);
	}

	public FloatingActionsMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.RIGHT | Gravity.BOTTOM);

		mAddButton = new FloatingActionButton(context);
		mAddButton.setLetter("+");
		mAddButton.setLetterSize(30);
		mAddButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		super.addView(mAddButton, -1, generateDefaultLayoutParams());
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Action rows always go above the add button
		int addIndex = indexOfChild(mAddButton);
		if (index < 0 || index > addIndex) {
			index = addIndex;
		}
		child.setVisibility(mExpanded ? VISIBLE : GONE);
		super.addView(child, index, params);
	}

	public void setAddButtonColorNormal(int color) {
		mAddButton.setColorNormal(color);
	}

	public void setAddButtonColorPressed(int color) {
		mAddButton.setColorPressed(color);
	}

	/**
	 * Removes every action row (the add button stays) and collapses the menu.
	 */
	public void clear() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i) != mAddButton) {
				removeViewAt(i);
			}
		}
		mExpanded = false;
	}

	private void expand() {
		setRowsVisibility(VISIBLE);
		mExpanded = true;
	}

	public void collapse() {
		setRowsVisibility(GONE);
		mExpanded = false;
	}

	private void toggle() {
		if (mExpanded) {
			collapse();
		} else {
			expand();
		}
	}

	private void setRowsVisibility(int visibility) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mAddButton) {
				child.setVisibility(visibility);
			}
		}
	}
}
