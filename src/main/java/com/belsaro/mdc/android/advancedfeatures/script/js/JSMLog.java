/*
 * Exposes println to page scripts; each message goes to the script log in AppDataCollectionScript
 * and, prefixed "JSMLog: ", to the app log.
 */
package com.belsaro.mdc.android.advancedfeatures.script.js;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.app.AppDataCollectionScript;

public class JSMLog extends AJSM  {

	private Context mContext = null;

    public JSMLog(Context c) {
		mContext = c;
	} 

	@JavascriptInterface
	public void println(String message) {
		AppDataCollectionScript.getInstance().addJsLogMessage(message);
		Log.println("JSMLog: " + message);
	}

}
