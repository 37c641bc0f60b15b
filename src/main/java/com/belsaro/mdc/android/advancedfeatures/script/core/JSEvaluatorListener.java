/*
 * Told when the evaluator's script page has finished loading, so that functions can be called.
 */
package com.belsaro.mdc.android.advancedfeatures.script.core;

public interface JSEvaluatorListener {
    void onInitialized();
}
