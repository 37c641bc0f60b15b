package com.belsaro.mdc.android.gui.dialog;

import java.io.File;

/**
 * Callbacks for a chosen file or folder, each returning a boolean result.
 */
public interface FileChooserDialogListener {
		
	/**
	 * The user has selected a file
	 * @param selFile	The selected file
	 */
	public boolean onFileSelected(File selFile);
	
	/**
	 * The user has selected a folder
	 * @param selDirectory	The selected directory
	 */
	public boolean onDirectorySelected(File selDirectory);
	
}
