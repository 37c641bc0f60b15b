/*
 * Holds an answer's value and dttime strings for script use, and getScript returns the matching
 * two-argument JavaScript constructor, which takes them in that order.
 */
package com.belsaro.mdc.android.advancedfeatures.script.model;

import com.belsaro.mdc.android.model.Answer;

public class JSFormValue extends AJSModel {
	public String value = "";
	public String dttime = "";

	/**
	 * Empty constructor
	 */
	public JSFormValue() {
		super();

	}
	
	/**
	 * JSFormValue constructor
	 * @param a
	 */
	public JSFormValue(Answer a) {
		super();
		
		this.value = a.getVal();
		this.dttime = a.getDttime();
	}
	
	@Override
	public String getScript() {
		// The output does not depend on this instance's fields.
		StringBuffer sb = new StringBuffer();

		// JSFormValue constructor
		sb.append("function JSFormValue(value,dttime) {\n");
		sb.append("     this.value = value;\n");
		sb.append("     this.dttime = dttime;\n");
		sb.append("}\n\n");

		return sb.toString();
	}
}
