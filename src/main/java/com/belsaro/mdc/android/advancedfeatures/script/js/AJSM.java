/*
 * Common base for the objects exposed to page scripts. It holds the optional JSMEventListener that
 * subclasses notify. It also turns exception or error reports into entries in the script log held
 * by AppDataCollectionScript.
 */
package com.belsaro.mdc.android.advancedfeatures.script.js;

import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventListener;
import com.belsaro.mdc.android.app.AppDataCollectionScript;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class AJSM {

	protected JSMEventListener mJsmEventListener = null;
	
	/**
	 * Prints the full stack trace into a StringWriter, so the log entry reads "EXCEPTION -
	 * Class.method" with the trace on the following lines.
	 */
	protected void printJsExceprion(String className, String methodName, Throwable T) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
		T.printStackTrace(pw);
		String ts = sw.getBuffer().toString();
		AppDataCollectionScript.getInstance().addJsLogMessage("EXCEPTION - " + className + "." + methodName + "\n" + ts);
	}

	protected void printJsError(String className, String methodName,String errorMessage) {
		AppDataCollectionScript.getInstance().addJsLogMessage("ERROR - " + className + "." + methodName + "\n" + errorMessage);
	}

	/**
	 * Null is accepted; JSMUi checks for null before raising events, so without a listener its
	 * events are dropped.
	 */
	public void setJSMEventListener(JSMEventListener jsmEventListener) {
		mJsmEventListener = jsmEventListener; 
	}

}
