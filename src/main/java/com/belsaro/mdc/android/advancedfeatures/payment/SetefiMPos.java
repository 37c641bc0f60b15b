/*
 * Builds an Android intent that asks an external payment app to charge an amount, and records what
 * that app sends back. checkApp reports whether the app's package is installed, and getIntent
 * builds the payment request. parseActivityResul copies a result bundle into three fields: the
 * result code, a joined string and a map, which the getters return. The string and map are never
 * cleared, so each parse adds to what earlier parses stored.
 */
package com.belsaro.mdc.android.advancedfeatures.payment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.belsaro.android.lib.log.Log;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class SetefiMPos {

	
	// CONSTANTS  --------------------------------------------------- //
	
	public static final int PAYMENT_RESULT_CODE_UNSET = -1638;
	public static final int PAYMENT_RESULT_CODE_OK = 190;
	public static final int SETEFI_REQUEST_CODE = 31243;
	
	private static final String INGENICO_PAKAGE = "com.ingenico.setefi";
	private static final String ACTION_PAYMENT = "com.setefi.pos.external.pay";
	// Function code
	private static final int INGENICO_PAYMENT = 500;
	
	
	// VAR ----------------------------------------------------- //
	
	private Context context;
	
	/**
	 * Holds the bundle's "result" int after a parse: -1 when the key is missing, or
	 * PAYMENT_RESULT_CODE_UNSET when no bundle has been parsed yet.
	 */
	private int lastPaymentResultCode;
	/**
	 * Comma-joined "key:value" pairs, for example "result:190,amount:10.00", in the bundle's
	 * key-set order.
	 */
	private String lastPaymentResultExtras;
	/**
	 * Same pairs as a map; a key seen again in a later parse overwrites its earlier value.
	 */
	private Hashtable<String, String> lastPaymentResultExtrasList; 
	
	
	////////////////////////////////////////////////////////////// 
	// CONSTRUCTOR
	//////////////////////////////////////////////////////////////
	
	public SetefiMPos(Context context){
		
		this.context = context;
		
		// The unset sentinel keeps "never parsed" apart from the -1 stored when a bundle lacks
		// "result".
		lastPaymentResultCode = PAYMENT_RESULT_CODE_UNSET;
		lastPaymentResultExtras = "";
		lastPaymentResultExtrasList = new Hashtable<String, String>();
	}
	
	
	////////////////////////////////////////////////////////////// 
	// BOOLEAN
	//////////////////////////////////////////////////////////////
	
	public boolean checkApp(){
		
		boolean app_installed = false;
		PackageManager manager = context.getPackageManager();
	    try {
	        // getPackageInfo throws when the package is absent, which the catch turns into false.
	        manager.getPackageInfo(INGENICO_PAKAGE, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (Exception e) {
	        app_installed = false;
	    }
		return app_installed;
	}
	
	public Intent getIntent(double importo){
		
		// The pattern keeps two decimals and omits a leading zero, so 12.5 gives "12.50" and 0.5
		// gives ".50". The decimal separator follows the default locale.
		DecimalFormat amountFormatter = new DecimalFormat("###.00");
		String sAmount = amountFormatter.format(importo);
		Log.println("Importo double: "+importo+" string: "+sAmount);
		Intent intent = null;
		try {
			intent = new Intent(ACTION_PAYMENT);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Extra keys are the action string plus a suffix; the amount goes as text and the
			// function code as an int.
			intent.putExtra(ACTION_PAYMENT+".amount", sAmount);
			intent.putExtra(ACTION_PAYMENT+".function", INGENICO_PAYMENT);
		}catch(Exception E){
			Log.printException(this, E);
		}
		return intent;
	}
	
	public void parseActivityResul(Bundle extras){
		
		String key;
        Object oValue;
        String sValue;
        Bundle b = extras;
        if (b != null){
            lastPaymentResultCode = b.getInt("result",-1);
            Set<String> hashKeys = b.keySet();
            Iterator<String> iKey = hashKeys.iterator();
            while (iKey.hasNext()) {
                key = iKey.next() ;
                oValue = b.get(key);
                // Hashtable rejects null values, so a null extra is stored as an empty string.
                sValue = (oValue != null) ? oValue.toString() : "" ;
                Log.println(key+":"+sValue);          
                lastPaymentResultExtrasList.put(key, sValue);
                // Only the first pair is added without a leading comma.
                lastPaymentResultExtras += (lastPaymentResultExtras.length() == 0) ? key+":"+sValue : ","+key+":"+sValue;
            }
        }
	}
	
	
	////////////////////////////////////////////////////////////// 
	// GETTER AND SETTER
	//////////////////////////////////////////////////////////////
	
	public int getPaymentResultCode() {
		return lastPaymentResultCode;
	}

	public String getPaymentResultExtras() {
		return lastPaymentResultExtras;
	}
	
	public Hashtable<String, String> getPaymentResultExtrasList(){
		return lastPaymentResultExtrasList;
	}
}
