package com.belsaro.mdc.android.advancedfeatures.script.model;

/**
 * Abstract class of the JS Model
 *
 */
public abstract class AJSModel {
	
	/**
	 * Abstract method for getting the javascript header for a model object
	 * @return
	 */
	abstract public String getScript();
	
}
