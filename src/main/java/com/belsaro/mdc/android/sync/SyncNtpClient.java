/*
 * Fetches the current date and time from the server over HTTP. The constructor derives the time
 * endpoint from the main sync url once. getDateTime then posts a fixed key and, only on response
 * code 200, reads back a 14-character string that is split into date and time parts and parsed.
 * Each failure along the way is logged and ends in a null result instead of an exception.
 */
package com.belsaro.mdc.android.sync;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.app.AppDateTime;
import com.belsaro.mdc.android.app.AppParams;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class SyncNtpClient 
{
	private static final boolean DEBUG = false;
	private String mdcNtpSyncUrl;
	private static final String KEY = "YOUR_NTP_KEY";

	public SyncNtpClient(String mdcMainSyncUrl) 
	{
		// E.g. "base/sync?u--1" becomes "base/sync?u=1", then "ntp" is inserted before the "?" to
		// give "base/syncntp?u=1"; a url with neither "?" nor ";" just gets "ntp" appended.
		String s = StringUtil.replace(mdcMainSyncUrl, "--", "=");
		int idxEndBaseUploadUrl = s.indexOf("?");
		// A "?" that is missing or at index 0 falls back to the position of the first ";".
		if (idxEndBaseUploadUrl <= 0) idxEndBaseUploadUrl = s.indexOf(";");
		StringBuffer sbMdcNtpSyncUrl = new StringBuffer();  
		sbMdcNtpSyncUrl.append(s);
		if (idxEndBaseUploadUrl >= 0)
		{
			sbMdcNtpSyncUrl.insert(idxEndBaseUploadUrl, "ntp");
		} else
		{
			sbMdcNtpSyncUrl.append("ntp");
		}
		mdcNtpSyncUrl = sbMdcNtpSyncUrl.toString();
		Log.println("Conn url = " + mdcNtpSyncUrl);
	}


	/**
	 * Each step has its own catch, so a null or already closed stream does not stop the connection
	 * from being disconnected.
	 */
	private void closeAndFreeHttpConnection(HttpURLConnection httpConnection, DataInputStream is, DataOutputStream os) 
	{
		try 
		{
			is.close();
		} catch (Exception e) 
		{ }
		try 
		{
			os.close();
		} catch (Exception e) 
		{
		}
		try 
		{
			httpConnection.disconnect();
		} catch (Exception e) 
		{ }
	}


	public Date getDateTime()
	{
		boolean connected = false;
        boolean sended = false;
        HttpURLConnection httpConnection = null;
        DataOutputStream os = null;
        DataInputStream is = null;
        String sRetrivedDateTime = null;
        Date dtRet = null;
        
        try 
        {
        	// Timeouts come from AppParams; a value of 0 makes HttpURLConnection wait without
        	// limit.
        	int connectionTimeoutMs = 0;
			connectionTimeoutMs = AppParams.getInstance().getIntValue("ntpconnectiontimeoutms");
			int readTimeoutMs = AppParams.getInstance().getIntValue("ntpreadtimeoutms");
			URL url = new URL(mdcNtpSyncUrl);
			httpConnection = (HttpURLConnection)url.openConnection(); 
			httpConnection.setDoInput(true);
			httpConnection.setDoOutput(true);
			httpConnection.setConnectTimeout(connectionTimeoutMs);
			httpConnection.setReadTimeout(readTimeoutMs);
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
			httpConnection.setRequestProperty("Connection", "close");
			connected = true;
		} 
        catch (Exception E)
		{
        	Log.printException("SyncNtpClient.getDateTime(1)", E);
		}

	    if (connected) 
	    {
	    	try 
			{
	    		os = new DataOutputStream(httpConnection.getOutputStream());
				os.writeUTF(KEY);
				try 
				{
					// Closing the output stream ends the request body before the response code is
					// read.
					os.close();
				} 
				catch(Exception E)
				{
					
				}
				int responseCode = httpConnection.getResponseCode();
				if (responseCode == 200) sended = true;
			} 
	    	catch (Exception e) 
			{
	    		Log.printException("SyncNtpClient.getDateTime(2)", e);  
			}
	    }

	    if (sended) 
	    {
	    	try 
			{
	    		is = new DataInputStream(httpConnection.getInputStream());
		    	sRetrivedDateTime = is.readUTF();
			} 
	    	catch (Exception e) 
			{
	    		Log.printException("SyncNtpClient.getDateTime(3)", e);
			}
	    	try 
			{
				is.close();
			} catch (Exception e) 
			{ }
	    }
	    closeAndFreeHttpConnection(httpConnection, is, os);
	    // expected answer: 8 chars of date followed by 6 chars of time
	    if (sRetrivedDateTime != null && sRetrivedDateTime.length() == 14)
	    {
		    // Any reply length other than 14, or no reply at all, leaves the result null.
		    String sDt = sRetrivedDateTime.substring(0,8);
		    String sTm = sRetrivedDateTime.substring(8);
		    Date dt = AppDateTime.convertStringToDate(sDt, 7, null);
		    // The time part is parsed only if the date part parsed; otherwise null is returned.
		    if (dt != null) dt = AppDateTime.convertStringToTime(sTm, 22, dt, null);
		    dtRet = dt;
	    }
	    return dtRet;
	}

}
