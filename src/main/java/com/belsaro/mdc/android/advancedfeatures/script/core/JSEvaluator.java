/*
 * Runs JavaScript functions inside an off-screen WebView and hands their int results, or error
 * console messages, to a callback. The constructor registers a FunctionResult bridge as "Result".
 * loadFile then loads the script, and the page-finished event reaches the listener's
 * onInitialized. callFunction wraps the call so that the script passes its return value to
 * Result.setIntResult. The bridge posts it through a Handler to the callback. A single callback is
 * held, so each call replaces the previous one.
 */
package com.belsaro.mdc.android.advancedfeatures.script.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import java.io.File;

public class JSEvaluator implements ScriptWebViewListener {

    private Context mContext;
    private ScriptWebView mScriptWebView;
    private JSEvaluatorListener mListener;
    private FunctionResult fr;


    public JSEvaluator(Context context, JSEvaluatorListener listener) {
        mContext = context;
        mListener = listener;
        mScriptWebView = new ScriptWebView(context);
        fr = new FunctionResult();
        mScriptWebView.setScriptWebViewListener(this);
        // The bridge is registered before any loadFile, because an added interface only appears in
        // pages loaded afterwards.
        mScriptWebView.addJavascriptInterface(fr, "Result");
    }

    public void loadFile(File f){
        mScriptWebView.loadFile(f);
    }

    public void addJavascriptInterface(Object jsInterface, String nameSpace){
        mScriptWebView.addJavascriptInterface(jsInterface, nameSpace);
    }

    /**
     * Arguments are inserted verbatim, so string arguments must already carry JS quotes. For
     * example, "sum" with "2","3" gives "javascript:Result.setIntResult(sum(2,3));", and null args
     * give "sum()". The built URL is returned.
     */
    public String callFunction(String function, JSReturnCallBack callBack, String...args){
        String completeFunction = function+"(";
        if(args != null){
            for (int i = 0; i<args.length; i++)
                if (i==0)
                    completeFunction +=  args[i];
                else
                    completeFunction += "," + args[i];
        }
        completeFunction += ")";
        fr.setCallback(callBack);
        String js = String.format("javascript:Result.setIntResult(%s);", completeFunction);
        return mScriptWebView.callJavascriptFuncion(js);
    }

    @Override
    public void onConsoleMessage(String message, boolean isError) {
        // Only error-level console messages reach the callback's onError; others are dropped here.
        if(isError)
            fr.setErrorResult(message);
    }

    @Override
    public void onScriptLoaded() {
        if(mListener != null)
            mListener.onInitialized();
    }

    private class FunctionResult {

        private JSReturnCallBack callback = null;

        public FunctionResult(){}

        public void setCallback(JSReturnCallBack callback){
            this.callback = callback;
        }

        public void setErrorResult(String message) {
            Message msg = handlerOnError.obtainMessage();
            msg.obj = message;
            handlerOnError.sendMessage(msg);
        }

        @JavascriptInterface
        public void setIntResult(int result){
            Message msg = handlerOnReturn.obtainMessage();
            msg.arg1 = result;
            handlerOnReturn.sendMessage(msg);
        }

        /**
         * The no-argument Handler binds to the looper of the thread that constructs the evaluator,
         * so callbacks run there and that thread needs a looper.
         */
        private Handler handlerOnReturn = new Handler() {
            public void handleMessage(android.os.Message message) {
                // The callback is read when the message is handled, so one set in between receives
                // the result.
                if(callback != null) callback.onReturn(message.arg1);
            };
        };

        private Handler handlerOnError = new Handler() {
            public void handleMessage(android.os.Message message) {
                if(callback != null) callback.onError((String)message.obj);
            };
        };
    }



}
