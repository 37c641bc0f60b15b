/*
 * Lazily created singleton that runs each activation request on a new ActivationProcess. The
 * listener in effect at the moment activate is called is passed to that process.
 */
package com.belsaro.mdc.android.app;

import com.belsaro.mdc.android.activation.ActivationProcess;
import com.belsaro.mdc.android.activation.ActivationProcessListener;

public class AppActivationProcess {

	private static AppActivationProcess me = null;
	private ActivationProcessListener mListener = null;
	
	//----------------
	// Singleton stuff
	//----------------
	public static AppActivationProcess getInstance() {
		if (me == null) {
			me = new AppActivationProcess();
		}
		return me;
	}
	
	private AppActivationProcess() {
	}
	
	//------------------------
	// Eventi 
	//------------------------
	public void setActivationProcessListener(ActivationProcessListener listener) {
		// Affects only later activate calls; processes already started keep the listener they were
		// given.
		mListener = listener;
	}
	
	//-------------
	// Activation
	//-------------
	public void activate(String activationCode) {
		// A new process per call means runs share no state with each other.
		ActivationProcess sp = new ActivationProcess();
		sp.setActivationProcessListener(mListener);
		sp.activate(activationCode);
	}
	
}
