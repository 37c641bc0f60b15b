/*
 * Holds the layout targets and display flags for one question panel: the scroll container and
 * multicard flag are set at construction, while the fixed container and two display flags can be
 * changed later through setters.
 */
package com.belsaro.mdc.android.gui.model;

import android.widget.LinearLayout;

public class PanelQuestionComponent {

	private LinearLayout scrollPanelConent = null;
	private boolean multicard = false;
	/**
	 * Stays null until setFixedPanelConent is called, so readers of getFixedPanelConent must
	 * handle null.
	 */
	private LinearLayout fixedPanelConent = null;
	/**
	 * Defaults to true, so question text is shown unless a caller turns it off.
	 */
	private boolean showQuestionText = true;	
	private boolean singleCardDarkBackground = false;

	public PanelQuestionComponent(LinearLayout scrollLLComponentsPanel, boolean multicard) {
		this.scrollPanelConent = scrollLLComponentsPanel;
		this.multicard = multicard;
	}

	public LinearLayout getScrollPanelConent() {
		return scrollPanelConent;
	}
	public LinearLayout getFixedPanelConent() {
		return fixedPanelConent;
	}
	public boolean isMulticard() {
		return multicard;
	}
	public void setFixedPanelConent(LinearLayout fixedPanelConent) {
		this.fixedPanelConent = fixedPanelConent;
	}
	
	public void setSingleCardDarkBackground(boolean singleCardDarkBackground) {
		this.singleCardDarkBackground = singleCardDarkBackground;
	}
	public boolean isSingleCardDarkBackground() {
		return singleCardDarkBackground;
	}

	public boolean isShowQuestionText() {
		return showQuestionText;
	}
	public void setShowQuestionText(boolean showQuestionText) {
		this.showQuestionText = showQuestionText;
	}
	
}
