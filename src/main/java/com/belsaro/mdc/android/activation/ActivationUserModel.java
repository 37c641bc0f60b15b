/*
 * Holds the user record that the activation server returns inside a lookup reply, decoded by Gson
 * from keys named exactly like the lowercase fields. ActivationProcess reads the status and the
 * reactivation flag to decide whether to activate. It then reads the three sync fields and hands
 * them to the listener. The remaining fields are carried as received.
 */
package com.belsaro.mdc.android.activation;

class ActivationUserModel {

	/**
	 * These are static, so Gson neither reads nor writes them. The activation check treats any
	 * status above 0 as active, not only 1.
	 */
	public static int ACTIVATION_STATUS_INACTIVE = 0;
	public static int ACTIVATION_STATUS_ACTIVE   = 1;
	
	/**
	 * Field names are the JSON keys, so renaming a field stops that value from being decoded.
	 */
	private String activationcode;
	private String activationdescription;
	private String appname;
	private int activationstatus;
	/**
	 * Kept as the raw string from the server; nothing here parses it.
	 */
	private String lastactivationdatetime;
	private String customername;
	private String customerdescription;
	/**
	 * Checked only when activationstatus is above 0. A value above 0 allows activating again; 0 or
	 * below leads to the already-activated callback.
	 */
	private int canreactivate;
	/**
	 * These three are passed to onActivationDone in the order URL, user, password.
	 */
	private String syncuser;
	private String syncpwd;
	private String syncurl;

	
	/**
	 * Takes all eleven values in field declaration order.
	 */
	public ActivationUserModel(String activationcode, String activationdescription, String appname, int activationstatus, String lastactivationdatetime,
	String customername, String customerdescription, int canreactivate, String syncuser, String syncpwd, String syncurl) {
		this.activationcode = activationcode;
		this.activationdescription = activationdescription;
		this.appname = appname;
		this.activationstatus = activationstatus;
		this.lastactivationdatetime = lastactivationdatetime;
		this.customername = customername;
		this.customerdescription = customerdescription;
		this.canreactivate = canreactivate;
		this.syncuser = syncuser;
		this.syncpwd = syncpwd;
		this.syncurl = syncurl;
	}		
	
	public String getActivationcode() {
		return activationcode;
	}
	public void setActivationcode(String activationcode) {
		this.activationcode = activationcode;
	}
	public String getActivationdescription() {
		return activationdescription;
	}
	public void setActivationdescription(String activationdescription) {
		this.activationdescription = activationdescription;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public int getActivationstatus() {
		return activationstatus;
	}
	public void setActivationstatus(int activationstatus) {
		this.activationstatus = activationstatus;
	}
	public String getLastactivationdatetime() {
		return lastactivationdatetime;
	}
	public void setLastactivationdatetime(String lastactivationdatetime) {
		this.lastactivationdatetime = lastactivationdatetime;
	}

	public String getCustomername() {
		return customername;
	}

	public void setCustomername(String customername) {
		this.customername = customername;
	}

	public String getCustomerdescription() {
		return customerdescription;
	}

	public void setCustomerdescription(String customerdescription) {
		this.customerdescription = customerdescription;
	}
	
	public int getCanreactivate() {
		return canreactivate;
	}
	public void setCanreactivate(int canreactivate) {
		this.canreactivate = canreactivate;
	}
	public String getSyncuser() {
		return syncuser;
	}
	public void setSyncuser(String syncuser) {
		this.syncuser = syncuser;
	}
	public String getSyncpwd() {
		return syncpwd;
	}
	public void setSyncpwd(String syncpwd) {
		this.syncpwd = syncpwd;
	}
	public String getSyncurl() {
		return syncurl;
	}
	public void setSyncurl(String syncurl) {
		this.syncurl = syncurl;
	}

	/**
	 * Lists every field in declaration order.
	 */
	@Override
	public String toString() {
		return "ActivationUserModel [activationcode=" + activationcode + ", activationdescription="
				+ activationdescription + ", appname=" + appname + ", activationstatus=" + activationstatus
				+ ", lastactivationdatetime=" + lastactivationdatetime + ", customername=" + customername
				+ ", customerdescription=" + customerdescription + ", canreactivate=" + canreactivate + ", syncuser="
				+ syncuser + ", syncpwd=" + syncpwd + ", syncurl=" + syncurl + "]";
	}

}
