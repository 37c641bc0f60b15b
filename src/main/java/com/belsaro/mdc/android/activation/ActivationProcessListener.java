/*
 * Callbacks from ActivationProcess, invoked on its worker thread. onActivationDone receives the
 * sync URL, user and password, and onEnd receives the overall success flag.
 */
package com.belsaro.mdc.android.activation;

public interface ActivationProcessListener {

	public void onStart();
	public void onCreateConnection();
	public void onCreateConnectionDone();
	public void onCreateConnectionError();
	public void onActivationCodeError();
	public void onActivationAlreadyActivatedError();
	public void onActivationDone(String url, String user, String pwd);
	public void onEnd(boolean result);
	
}
