package com.belsaro.mdc.android.gui.dialog;

import com.belsaro.mdc.android.model.TabGen;

public interface LookupTabGenDialogListener {

	/**
	 *
	 * @param tg Object selected
	 */
	public void onSelected(TabGen tg);


	/**
	 * Show detail dialog
	 *
	 * @param tg
	 */
	public void onButtonDetailClick(TabGen tg);


	/**
	 * Cancel
	 */
	public void onCancel();


}
