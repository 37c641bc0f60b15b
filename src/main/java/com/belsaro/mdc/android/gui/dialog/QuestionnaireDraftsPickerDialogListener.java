package com.belsaro.mdc.android.gui.dialog;

import com.belsaro.mdc.android.model.QuestionnaireDraft;

/**
 * Receives the draft that was checked when OK was pressed.
 */
public interface QuestionnaireDraftsPickerDialogListener {

	
	/**
	 * The OK button was clicked with a draft selected
	 * 
	 * @param draft the selected QuestionnaireDraft
	 */
	public void onDraftSelected(QuestionnaireDraft draft);
	
}
