package com.belsaro.mdc.android.gui.model;

/**
 * Subclasses supply the name under which they are exposed to JavaScript.
 */
public abstract class WebviewJsInterface {

	/**
	 * Return the namespace used to expose this interface to JavaScript 
	 */
	public abstract String getJsInterfaceNameSpace();
	
}
