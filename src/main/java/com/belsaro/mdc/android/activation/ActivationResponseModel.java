/*
 * Server reply decoded by Gson; JSON keys matching retCode and activationUser fill the fields.
 */
package com.belsaro.mdc.android.activation;

class ActivationResponseModel {
	
	private static final long serialVersionUID = 19494029848L;
	
	/**
	 * ActivationProcess treats only 1001 and 1002 as an invalid code. Any other value, including 0
	 * when retCode is absent, moves on to the user check.
	 */
	public static final int RET_CODE_ERR_ACTIVATION_CODE_INVALID_REQUEST = 1001;
	public static final int RET_CODE_ERR_ACTIVATION_CODE_NOT_FOUND = 1002;
	public static final int RET_CODE_ACTIVATION_CODE_FOUND = 100;
	public static final int RET_CODE_ACTIVATION_CODE_ACTIVATED = 101;

	private int retCode = 0;
	private ActivationUserModel activationUser = null;
	
	/**
	 * This no-argument constructor lets the field initializers run, so missing keys leave retCode
	 * at 0 and activationUser null.
	 */
	public ActivationResponseModel(){}
	public ActivationResponseModel(int retCode, ActivationUserModel activationUser) {
		super();
		this.retCode = retCode;
		this.activationUser = activationUser;
	}
	
	public int getRetCode() {
		return retCode;
	}

	public ActivationUserModel getActivationUser() {
		return activationUser;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}
	public void setActivationUser(ActivationUserModel activationUser) {
		this.activationUser = activationUser;
	}

	@Override
	public String toString() {
		return "ActivationResponse [retCode=" + retCode + ", activationUser=" + activationUser + "]";
	}

	
}
