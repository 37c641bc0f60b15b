/*
 * Wraps a hidden, JavaScript-enabled WebView that loads a script from a file or an inline string
 * and runs code by loading javascript: URLs. It forwards console messages, with an error flag, and
 * page-finished events to one listener. Each console message is also added to the app's script log
 * and written to Log.
 */
package com.belsaro.mdc.android.advancedfeatures.script.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.app.AppDataCollectionScript;

import java.io.File;
import java.io.UnsupportedEncodingException;

@SuppressLint("SetJavaScriptEnabled")
class ScriptWebView  {

    private ScriptWebViewListener mSwvListener;
    protected WebView mWebView;

    public ScriptWebView(Context context){
        mWebView = new WebView(context);
        // The view is used only to run scripts, so it skips drawing.
        mWebView.setWillNotDraw(true);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        mWebView.setWebChromeClient(new WebChromeClient(){

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String message =  "message: " + consoleMessage.message()+ "\n\t\tlineNumber: " + consoleMessage.lineNumber();
                AppDataCollectionScript.getInstance().addJsLogMessage("JS ERROR: " + message);
                Log.println("JS ERROR: " +  message);
                if(mSwvListener != null){
                    // Only the ERROR level is flagged as an error; other levels reach the listener
                    // as non-errors.
                    boolean z = consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR;
                    mSwvListener.onConsoleMessage(message, z);
                }
                // Returning true marks the message handled, so the WebView does not log it itself.
                return true;
            }
        });

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                if(mSwvListener != null)
                    mSwvListener.onScriptLoaded();
            }
        });
    }


    public void setScriptWebViewListener(ScriptWebViewListener swvListener){
        mSwvListener = swvListener;
    }

    public void loadJavascript(String javascript){
        try {
            String s = "<script>"+javascript+"</script>";
            // Base64 keeps characters such as '#' or '%' in the script from being read as URL
            // syntax by loadData; NO_PADDING drops the trailing '='.
            String encoded = Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_PADDING);
            mWebView.loadData(encoded, "text/html; charset=utf-8", "base64");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void loadFile(File f){
        String filename = f.getAbsolutePath();
        mWebView.loadUrl("file://" + filename);
    }

    public void addJavascriptInterface(Object jsInterface, String nameSpace){
        mWebView.addJavascriptInterface(jsInterface, nameSpace);
    }

    public String callJavascriptFuncion(String js){
        Log.println("ScriptWebView.callJavascriptFuncion: " + js);
        // A javascript: URL runs in the current page, and any return value comes back only through
        // a registered interface.
        mWebView.loadUrl(js);
        return js;
    }
}
