/*
 * Lets ScriptWebView report console messages, with an error flag, and finished page loads to its
 * owner.
 */
package com.belsaro.mdc.android.advancedfeatures.script.core;

interface  ScriptWebViewListener {

    void onConsoleMessage(String message, boolean isError);

    void onScriptLoaded();

}
