/*
 * Runs one server operation on a background thread at minimum priority: data sync, login or
 * registration of an id, chosen by the mode given at construction. The server url is read from
 * AppParams when the object is built, while user, password and the other settings are read only
 * when run() starts. The listener setters forward to the client, so set them before start() to
 * have them in place when run() calls it.
 */
package com.belsaro.mdc.android.sync;

import android.content.Context;

import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.app.AppParams;

class Sync extends Thread 
{
	// S Y N C   M O D E

	public enum SyncMode
	{
		MODE_SYNCDATA,
		MODE_LOGIN,
		MODE_CMREGISTER
	}

	private Context context = null;
	private SyncClient sc = null;
	private SyncMode mode;
	
	Sync(Context context, SyncMode mode)
	{
		this.mode = mode;
		this.context = context;
		setPriority(Thread.MIN_PRIORITY);
		String user = AppParams.getInstance().getStringValue("serveruser");
		String urlMdc = AppParams.getInstance().getStringValue("serverurl");
		sc = new SyncClient(context, urlMdc);
	}
	
	private String getEncodedUserCode(String user)
	{
		// Returns the decimal String.hashCode of the user, e.g. "a" gives "97"; a null user
		// throws.
		String sRet = String.valueOf(user.hashCode()); 
		return sRet;
	}

    public void setSyncClientListener(SyncClientListener scl)
    {
    	sc.setSyncClientListener(scl);
    }
	
    public void setSyncClientLoginListener(SyncClientLoginListener scll)
    {
    	sc.setSyncClientLoginListener(scll);
    }

    public void setSyncClientCmRegisterListener(SyncClientCmRegisterListener sclr)
    {
    	sc.setSyncClientCmRegisterListener(sclr);
    }

	@Override
    public void run() 
    {
		try
    	{
			String user = AppParams.getInstance().getStringValue("serveruser");
			String pwd = AppParams.getInstance().getStringValue("serverpwd");
			String lastLoggeduser = AppParams.getInstance().getStringValue("serverlluser");
			String registerId = AppParams.getInstance().getStringValue("cmregisterid");
			boolean lastSyncDone = AppParams.getInstance().getBooleanValue("lastsyncdone");
			switch(this.mode)
			{
				case MODE_LOGIN:
					sc.login(user, pwd, lastLoggeduser);
					break;
				case MODE_SYNCDATA:
					sc.syncData(user, pwd, lastSyncDone);
					break;
				case MODE_CMREGISTER:
					sc.registerCmId(user, pwd, registerId);
					break;
				default:
					break;
			}
    	}
    	catch(Exception E)
    	{
    		// Failures are only logged; no listener callback is made from here.
    		Log.printException(this, E);
    	}
    }
	
}
