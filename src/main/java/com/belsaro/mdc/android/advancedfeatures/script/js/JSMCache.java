/*
 * Gives page scripts a name/value store kept in the parameter table, split into two categories:
 * global values, and local values that clearLocalCache removes all at once. Setters build a
 * ParamTable row from category, name and value and hand it to massiveInsertOrReplaceRecord.
 * Getters look the row up by category and name. Every exposed method catches its own exceptions
 * and reports them to both the script log and the app log, so the script never sees an exception.
 */
package com.belsaro.mdc.android.advancedfeatures.script.js;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.ParamTable;

public class JSMCache extends AJSM {

	private Context mContext = null;
	/**
	 * Category for setGlobalValue/getGlobalValue rows; clearLocalCache does not delete these.
	 */
	private static final String PARAM_CATEGORY_GLOBAL_VAR = "JS_GLOBAL_VAR";
	/**
	 * Category for setValue/getValue rows; this is the one clearLocalCache deletes.
	 */
	private static final String PARAM_CATEGORY_LOCAL_VAR  = "JS_LOCAL_VAR";
	
	public JSMCache(Context c) {
		mContext = c;
	}
	
	/** Delete from param table every value stored 
	 *  using JSMCache.setValue(String, String) method  */
	public static void clearLocalCache() {
		try {
			// Being static, this has no instance to call printJsExceprion on, so a failure only
			// reaches printStackTrace.
			AppDb.getInstance().getDAOFactory().getDAOParamTable().deleteRecord(PARAM_CATEGORY_LOCAL_VAR);	
		} catch(Exception E) {
			E.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void setGlobalValue(String name, String value) {
		try {
			ParamTable pt = new ParamTable();
			pt.setParamcategory(PARAM_CATEGORY_GLOBAL_VAR);
			pt.setParamname(name);
			pt.setParamvalue(value);
			AppDb.getInstance().getDAOFactory().getDAOParamTable().massiveInsertOrReplaceRecord(pt, true);
		} catch(Exception E) {
			printJsExceprion(getClass().getName(), "setGlobalValue(String name, String value)", E);
			Log.printException(this, E);
		}
	}

	@JavascriptInterface
	public String getGlobalValue(String name) {
		// The script gets an empty string, not null, for a missing name or a failed read, so an
		// absent value and a stored empty value look the same.
		String sValue = "";
		try {
			ParamTable pt = AppDb.getInstance().getDAOFactory().getDAOParamTable().getRecord(PARAM_CATEGORY_GLOBAL_VAR,name);
			if( pt != null ) {
				sValue = pt.getParamvalue();
			}
		} catch(Exception E) {
			printJsExceprion(getClass().getName(), "getGlobalValue(String name)", E);
			Log.printException(this, E);
		}
		return sValue;
	}


	@JavascriptInterface
	public void setValue(String name, String value) {
		try {
			ParamTable pt = new ParamTable();
			pt.setParamcategory(PARAM_CATEGORY_LOCAL_VAR);
			pt.setParamname(name);
			pt.setParamvalue(value);
			AppDb.getInstance().getDAOFactory().getDAOParamTable().massiveInsertOrReplaceRecord(pt, true);
		} catch(Exception E) {
			printJsExceprion(getClass().getName(), "setValue(String name, String value)", E);
			Log.printException(this, E);
		}
	}

	@JavascriptInterface
	public String getValue(String name) {
		// Same empty-string fallback as getGlobalValue, but looked up in the local category only,
		// so a global value with the same name is not returned.
		String sValue = "";
		try {
			ParamTable pt = AppDb.getInstance().getDAOFactory().getDAOParamTable().getRecord(PARAM_CATEGORY_LOCAL_VAR,name);
			if( pt != null ) {
				sValue = pt.getParamvalue();
			}
		} catch(Exception E) {
			printJsExceprion(getClass().getName(), "getValue(String name)", E);
			Log.printException(this, E);
		}
		return sValue;
	}
}
