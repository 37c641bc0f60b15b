/*
 * Request body serialized by Gson, which writes the instance fields commandCode and activationCode
 * as JSON keys and skips the static constants.
 */
package com.belsaro.mdc.android.activation;

class ActivationRequestModel {
	
	private static final long serialVersionUID = 18590029848L;
	
	/**
	 * 1000 looks up the user record for the code; 1001 marks the code as activated.
	 */
	public static final int ACTIVATION_COMMAND_GET_USER 	   = 1000;
	public static final int ACTIVATION_COMMAND_SET_ACTIVATED   = 1001;	

	private int commandCode;
    private String activationCode;
    
	public ActivationRequestModel(int commandCode, String activationCode) {
		super();
		this.commandCode = commandCode;
		this.activationCode = activationCode;
	}
	
	public int getCommandCode() {
		return commandCode;
	}
	public String getActivationCode() {
		return activationCode;
	}

	@Override
	public String toString() {
		return "ActivationRequest [commandCode=" + commandCode + ", activationCode=" + activationCode + "]";
	}
	
}
