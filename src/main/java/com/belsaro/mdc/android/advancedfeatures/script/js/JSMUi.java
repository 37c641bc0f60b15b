/*
 * Turns page-script UI requests into JSMEventListener events. Each method raises one JSMEventID
 * code with its arguments passed as string parameters, and does nothing when no listener is set.
 * What a toast, dialog or panel actually looks like is left to the listener.
 */
package com.belsaro.mdc.android.advancedfeatures.script.js;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventID;


import java.io.File;
import java.io.FileOutputStream;

public class JSMUi extends AJSM implements JSMEventID {
	
	private Context mContext = null;

	public JSMUi(Context c) {
		mContext = c;
	} 
	
    @JavascriptInterface
    public void showToast(String message) {
    	if( mJsmEventListener != null ) {
    		mJsmEventListener.onJSMEvent(EVENT_ID_JSMUI_SHOW_TOAST, message);
    	}
    }

	@JavascriptInterface
    public void showMessageSimple(String message, String positiveButtonLabel) {
    	if( mJsmEventListener != null ) {
    		// Both message methods raise EVENT_ID_JSMUI_SHOW_MESSAGE; the listener tells them
    		// apart by parameter count, 2 here and 3 in showMessage.
    		mJsmEventListener.onJSMEvent(EVENT_ID_JSMUI_SHOW_MESSAGE, message, positiveButtonLabel);
    	}
    }
	
	@JavascriptInterface
    public void showMessage(String message, String positiveButtonLabel, String negativeButtonLabel) {
    	if( mJsmEventListener != null ) {
    		mJsmEventListener.onJSMEvent(EVENT_ID_JSMUI_SHOW_MESSAGE, message, positiveButtonLabel, negativeButtonLabel);
    	}
    }

	@JavascriptInterface
    public void showFormScriptPanel(int height) {
    	if( mJsmEventListener != null ) {
    		// The height travels as text because listener parameters are strings; for example, 240
    		// becomes "240".
    		mJsmEventListener.onJSMEvent(EVENT_ID_JSMUI_SHOW_JSPANEL, String.valueOf(height));
    	}
    }

	@JavascriptInterface
    public void hideFormScriptPanel() {
    	if( mJsmEventListener != null ) {
        	mJsmEventListener.onJSMEvent(EVENT_ID_JSMUI_HIDE_JSPANEL);
    	}    	
    }

	/** Writes the html text to a file and passes its path to the listener */
	@JavascriptInterface
    public void writeFormScriptPanel(String htmlText) {
    	if( mJsmEventListener != null ) {
           	try {
           		// Each call overwrites the same wrscript.html in the app's internal files
           		// directory; getBytes encodes with the platform default charset.
           		File file = new File(mContext.getFilesDir(), "wrscript.html");
           		FileOutputStream fop = new FileOutputStream(file);
           		try {
           			fop.write(htmlText.getBytes());
           		} finally {
           			// Closing in finally releases the stream even if write fails. The event is
           			// raised only after the file is fully written and closed, so the listener
           			// never gets a half-written file.
           			fop.close();
           		}
           		mJsmEventListener.onJSMEvent(EVENT_ID_JSMUI_WRITE_JSPANEL, file.getAbsolutePath());
        	} catch (Exception E) {
        		printJsExceprion(getClass().getName(), "writeFormScriptPanel(String htmlText)", E);
  			  	Log.printException(this, E);
        	}    	
        }    	
    }

}
