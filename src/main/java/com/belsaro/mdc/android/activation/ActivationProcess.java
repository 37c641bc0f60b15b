/*
 * Activates a code against a remote server on a background thread and reports progress through an
 * optional listener. activate stores the code and starts a thread that posts a JSON lookup command
 * (1000) and decodes the reply with Gson. If the code exists and is either not yet activated or
 * may be reactivated, the thread posts the set-activated command (1001) and passes the sync URL,
 * user and password to the listener. Every callback runs on that worker thread. onEnd comes last,
 * after the connection manager is shut down, even when an exception was caught.
 */
package com.belsaro.mdc.android.activation;

import com.google.gson.Gson;
import com.belsaro.android.lib.log.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ActivationProcess{
	
    private static final String ACTIVATION_SERVER_URL = "http://activation-server.example/activationserver/activation";
    /**
     * Both timeouts are in milliseconds, so each is 10 seconds.
     */
    private static final int CONNECTION_TIMEOUT 	  = 10000;
    private static final int CONNECTION_READ_TIMEOUT  = 10000;

    /**
     * May stay null; every callback is guarded by a null check.
     */
    private ActivationProcessListener mListener = null;
    /**
     * Shared with the worker thread, which reads it to build both requests.
     */
    private String activationCode = "";
    
	public void setActivationProcessListener(ActivationProcessListener listener){
		mListener = listener;
	}
	
	/**
	 * Returns at once; results arrive only through the listener.
	 */
	public void activate(String activationCode){
		
		this.activationCode = activationCode;
		ActivationThread at = new ActivationThread();
		at.start();
		
		
	}
	
	private class ActivationThread extends Thread
	{
		public ActivationThread(){
		}
		
		/**
		 * Sends the JSON text as given in the body, with a JSON Content-type header.
		 */
		private HttpPost getHttpPost(String url, String content)  throws Exception{
			// Setup post request
			HttpPost httppost = new HttpPost(url);
			httppost.setHeader("Content-type", "application/json");
			StringEntity se = new StringEntity(content); 				
			se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
			httppost.setEntity(se);
			return httppost;
		}
		
		public void run(){
			boolean doneOk = false;
			if (mListener!=null) {
				mListener.onStart(); 
				mListener.onCreateConnection();
			}
			HttpClient httpclient = new DefaultHttpClient();
            
			// Setup timeout http client
			HttpParams params = httpclient.getParams();
			int timeoutConnection = CONNECTION_TIMEOUT;
			HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
			int timeoutSocket = CONNECTION_READ_TIMEOUT;
			HttpConnectionParams.setSoTimeout(params, timeoutSocket);
	        
			try {
				//http post TO GET USER INFORMATION (with 1000 command)
		        ActivationRequestModel ar = new ActivationRequestModel(ActivationRequestModel.ACTIVATION_COMMAND_GET_USER, activationCode);
		        Gson gson = new Gson();
		        String jsonRequest = gson.toJson(ar);
		        // The server address can be overridden with the mdc.activation.url system
		        // property; otherwise the built-in default is used.
		        HttpPost httppost = getHttpPost(System.getProperty("mdc.activation.url", ACTIVATION_SERVER_URL), jsonRequest);
		        HttpResponse hrp = httpclient.execute(httppost);
		        String jSonResponse = EntityUtils.toString(hrp.getEntity());
		        ActivationResponseModel actResp = (ActivationResponseModel)gson.fromJson(jSonResponse, ActivationResponseModel.class);

		        //elabora risultato
		        if (actResp.getRetCode()!=ActivationResponseModel.RET_CODE_ERR_ACTIVATION_CODE_INVALID_REQUEST && 
		        	actResp.getRetCode()!=ActivationResponseModel.RET_CODE_ERR_ACTIVATION_CODE_NOT_FOUND){
			        // A status above 0 counts as already activated, and activation is then allowed
			        // only when canreactivate is above 0. For example, status 1 with canreactivate
			        // 0 leads to the already-activated callback.
			        boolean canAcivate = false;
			        ActivationUserModel activationUser = actResp.getActivationUser();
			        if (activationUser.getActivationstatus()>0){
			        	if (activationUser.getCanreactivate()>0)
			        		canAcivate=true;
			        }else{
			        	canAcivate=true;
			        }
			        //attiva
			        if (canAcivate){
						//http post TO SET THE CODE AS ACTIVATED (with 1001 command)	
				        ActivationRequestModel ar1 = new ActivationRequestModel(ActivationRequestModel.ACTIVATION_COMMAND_SET_ACTIVATED, activationCode);
				        Gson gson1 = new Gson();
				        jsonRequest = gson1.toJson(ar1);
				        httppost = getHttpPost(System.getProperty("mdc.activation.url", ACTIVATION_SERVER_URL), jsonRequest);
				        hrp = httpclient.execute(httppost);
					    // Success means the second request returned without an exception; its
					    // response is not parsed.
					    doneOk = true;
					    //chiama success -> (callback)
				        if (mListener!=null) 
					    	mListener.onActivationDone(activationUser.getSyncurl(), activationUser.getSyncuser(),  activationUser.getSyncpwd());

			        }else{
			        	//chiama the already activated callback
				        if (mListener!=null) 
				        	mListener.onActivationAlreadyActivatedError();
			        }		            
		        }else{
		        	//chiama invalid activation code callback
			        if (mListener!=null) 
			        	mListener.onActivationCodeError();
		        }
			} catch (Exception e) {
				// Any exception, such as a null reply, a null user object or a timeout, is only
				// logged and no error callback follows. onEnd then reports false unless doneOk was
				// already set.
				Log.printException(this, e);
			}
			// Releases the client's connections before the final callback.
			httpclient.getConnectionManager().shutdown();
			
			if (mListener!=null) 
				mListener.onEnd(doneOk); 
				
					
		}
	}

}
