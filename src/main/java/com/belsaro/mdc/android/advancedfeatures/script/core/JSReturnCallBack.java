/*
 * Receives a called function's int result, or an error console message, on the evaluator's handler
 * thread.
 */
package com.belsaro.mdc.android.advancedfeatures.script.core;

public interface JSReturnCallBack {
    void onReturn(int returnValue);
    void onError(String errorMessage);

}
