/*
 * Gives page scripts read and write access to the generic TabGen tables through DAOTabGen. Read
 * methods wrap each TabGen in a JSTabGen and return pretty-printed JSON. They return an empty
 * string when the DAO returns null or anything throws. Count and write methods return -1 on
 * failure. Write methods first check that the table name and key are non-empty, and report each
 * missing one to the script log before deciding not to call the DAO.
 */
package com.belsaro.mdc.android.advancedfeatures.script.js;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSTabGen;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.dao.DAOTabGen;
import com.belsaro.mdc.android.model.TabGen;

import java.util.Vector;

/** Class for manage TabGen and table of TabGen (TG) */
public class JSMTabGen extends AJSM {

	private Context mContext = null;
	
	public JSMTabGen(Context c) {
		mContext = c;
	}

	/**
	 * Returns a JSON array of all records in the table. An empty table gives "[]", while "" means
	 * the DAO returned null or an exception was caught.
	 */
	@JavascriptInterface
	public String getTgRecords(String tabname) {
		String sGson;
		sGson = "";
		try {
			DAOTabGen daoTg = AppDb.getInstance().getDAOFactory().getDAOTabGen();
    		Vector<TabGen> vTg = daoTg.getRecord(tabname);
    		if( vTg != null ) {
    			Vector<JSTabGen> vJSTg = new Vector<JSTabGen>();
    			for( TabGen tg:vTg ) {
        			vJSTg.add(new JSTabGen(tg));
    			}
    			Gson gson = new GsonBuilder().setPrettyPrinting().create();
	        	sGson = gson.toJson(vJSTg);
       		}
        } catch (Exception E) {
        	printJsExceprion(getClass().getName(), "getTgRecords(String tabname)", E);
			Log.printException(this, E);
        }
		return sGson;
	}

	@JavascriptInterface
	public String getTgRecord(String tableName, String key) {
		String sGson;
		sGson = "";
		try {
			DAOTabGen daoTg = AppDb.getInstance().getDAOFactory().getDAOTabGen();
    		TabGen tg = daoTg.getRecord(tableName, key);
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
        	sGson = gson.toJson(new JSTabGen(tg));
        } catch (Exception E) {
        	printJsExceprion(getClass().getName(), "getTgRecord(String tableName, String key)", E);
			Log.printException(this, E);
        }
		return sGson;
	}

	@JavascriptInterface
	public int getRecordCountSimple(String tableName) { 
		int recCount;
		// -1 marks an error, so a real count of zero stays distinguishable.
		recCount = -1;
		try {
			DAOTabGen daoTg = AppDb.getInstance().getDAOFactory().getDAOTabGen();
			recCount = daoTg.getRecordCount(tableName);
        } catch (Exception E) {
        	printJsExceprion(getClass().getName(), "getRecordCountSimple(String tableName)", E);
			Log.printException(this, E);
        }
		return recCount;
	}

	@JavascriptInterface
	public int getRecordCount(String tableName, String recKey, boolean partialRecKey) {
		int recCount;
		// Same -1 error convention as getRecordCountSimple. recKey and partialRecKey are passed to
		// the DAO unchanged.
		recCount = -1;
		try {
			DAOTabGen daoTg = AppDb.getInstance().getDAOFactory().getDAOTabGen();
			recCount = daoTg.getRecordCount(tableName, recKey, partialRecKey);
        } catch (Exception E) {
        	printJsExceprion(getClass().getName(), "getRecordCount(String tableName, String recKey, boolean partialRecKey)", E);
			Log.printException(this, E);
        }
		return recCount;
	}

	@JavascriptInterface
	public String searchSimple(String tabname, int fieldIdx, String partialVal) {
		String sGson;
		sGson = "";
		try {
			DAOTabGen daoTg = AppDb.getInstance().getDAOFactory().getDAOTabGen();
    		Vector<TabGen> vTg = daoTg.search(tabname, fieldIdx, partialVal);
    		if( vTg != null ) {
    			Vector<JSTabGen> vJSTg = new Vector<JSTabGen>();
    			for( TabGen tg:vTg ) {
        			vJSTg.add(new JSTabGen(tg));
    			}
    			Gson gson = new GsonBuilder().setPrettyPrinting().create();
	        	sGson = gson.toJson(vJSTg);
       		}
        } catch (Exception E) {
        	printJsExceprion(getClass().getName(), "searchSimple(String tabname, int fieldIdx, String partialVal)", E);
			Log.printException(this, E);
        }
		return sGson;
	}
	
	
	@JavascriptInterface
	public String search(String tabname, int searchFieldIndex, String partialVal,
						 int orderFieldIndex, int limit, String firstSegmentRecType) {
		String sGson;
		sGson = "";
		try {
			DAOTabGen daoTg = AppDb.getInstance().getDAOFactory().getDAOTabGen();
    		Vector<TabGen> vTg = daoTg.search(tabname, searchFieldIndex, partialVal, orderFieldIndex, limit, firstSegmentRecType);
    		if( vTg != null ) {
    			Vector<JSTabGen> vJSTg = new Vector<JSTabGen>();
    			for( TabGen tg:vTg ) {
        			vJSTg.add(new JSTabGen(tg));
    			}
    			Gson gson = new GsonBuilder().setPrettyPrinting().create();
	        	sGson = gson.toJson(vJSTg);
       		}
        } catch (Exception E) {
        	printJsExceprion(getClass().getName(), "search(String tabname, int searchFieldIndex, String partialVal, int orderFieldIndex, int limit, String firstSegmentRecType)", E);
			Log.printException(this, E);
        }
		return sGson;
	}
	
	
	@JavascriptInterface
	public int insertOrReplace(String jsonJSTabGen) {
		int iRet = -1;
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		try {
			// The JSON must match JSTabGen's fields. Both checks below run before deciding, so a
			// record missing both tabname and key logs two errors in one call.
			JSTabGen jsTg = gson.fromJson(jsonJSTabGen, JSTabGen.class); 
    		TabGen tg = jsTg.getTabGen();
    		boolean done = true;
    		// Unlike delete, these values are not trimmed, so " " counts as valued. A null name or
    		// key makes length() throw, and that is reported through the catch.
    		if( tg.getTabName().length() <= 0 ) {
    			done = false;
    			printJsError(getClass().getName(), "insertOrReplace(String jsonJSTabGen)", "tabname must be valued.");
    		}
    		if( tg.getKey().length() <= 0 ) {
    			done = false;
    			printJsError(getClass().getName(), "insertOrReplace(String jsonJSTabGen)", "key must be valued.");
    		}
    		if( done ) {
    			// iRet becomes the DAO's result only when both checks pass; otherwise it stays -1.
    			iRet = AppDb.getInstance().getDAOFactory().getDAOTabGen().massiveInsertOrReplaceRecord(tg, true);
    		}
        } catch (Exception E) {
        	printJsExceprion(getClass().getName(), "insertOrReplace(String jsonJSTabGen)", E);
			Log.printException(this, E);
        }
		return iRet;
	}
	
	@JavascriptInterface
	public int delete(String tabname, String key) {
		int iRet = -1;
		try {
    		// Trimmed before the length check, so "  " counts as empty; the trimmed strings are
    		// the ones sent to the DAO.
    		String s = StringUtil.trim(tabname);
    		String s1 = StringUtil.trim(key);
    		boolean done = true;
    		if( s.length() <= 0 ) {
    			done = false;
    			printJsError(getClass().getName(), "delete(String tabname, String key)", "tabname must be valued.");
    		}
    		if( s1.length() <= 0 ) {
    			done = false;
    			printJsError(getClass().getName(), "delete(String tabname, String key)", "key must be valued.");
    		}
    		if( done ) {
    			// Only the table name and key are set on the TabGen handed to deleteRecord.
    			TabGen tg = new TabGen();
    			tg.setTabName(s);
    			tg.setKey(s1);

    			DAOTabGen daoTg = AppDb.getInstance().getDAOFactory().getDAOTabGen();
	    		iRet = daoTg.deleteRecord(tg);
    		}
        } catch (Exception E) {
        	printJsExceprion(getClass().getName(), "delete(String tabname, String key)", E);
			Log.printException(this, E);
        }
		return iRet;
	}

	@JavascriptInterface
	public int deleteTg(String tabname) {
		int iRet = -1;
		try {
    		// Removes a whole table through deleteTable after the same trimmed-name check. Returns
    		// the DAO's result, or -1.
    		String s = StringUtil.trim(tabname);
    		boolean done = true;
    		if( s.length() <= 0 ) {
    			done = false;
    			printJsError(getClass().getName(), "deleteTg(String tabname)", "tabname must be valued.");
    		}
    		if( done ) {
    			DAOTabGen daoTg = AppDb.getInstance().getDAOFactory().getDAOTabGen();
	    		iRet = daoTg.deleteTable(s);
    		}
        } catch (Exception E) {
        	printJsExceprion(getClass().getName(), "deleteTg(String tabname)", E);
			Log.printException(this, E);
        }
		return iRet;
	}

}
