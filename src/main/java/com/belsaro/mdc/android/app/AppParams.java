/*
 * Keeps the app's settings as string key/value pairs, cached in memory and backed by Config
 * records in the app database. getInstance builds one shared instance on first use, and its
 * constructor loads every key listed in reload from the database into the Hashtable. The typed
 * getters read only that cache and parse the text on each call. setValue writes to the cache and
 * then to the database. setDefaultValuesIfAreBlanck checks the database directly and seeds entries
 * that are blank there.
 */
package com.belsaro.mdc.android.app;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.Config;

import java.util.Hashtable;

public class AppParams {

	// +---------------------------------------------------------------------------------------------------------------+
	// |KEYWORD
	// +---------------------------------------------------------------------------------------------------------------+
	public static final String KEY_SERVER_URL										= "serverurl";
	/**
	 * Each KEY_ string is used both as the database record key and as the Hashtable key, so
	 * changing a string's text leaves any record stored under the old text unread.
	 */
	public static final String KEY_SERVER_USER 										= "serveruser";
	public static final String KEY_SERVER_PWD 										= "serverpwd";
	public static final String KEY_SERVER_IDAGENTE 									= "serveridagente";
	public static final String KEY_SERVER_CONNECTION_TIMEOUT_MS						= "serverconnectiontimeoutms";
	public static final String KEY_SERVER_READ_TIMEOUT_MS							= "serverreadtimeoutms";
	public static final String KEY_NTP_CONNECTION_TIMEOUT_MS						= "ntpconnectiontimeoutms";
	public static final String KEY_NTP_READ_TIMEOUT_MS								= "ntpreadtimeoutms";
	
	/**
	 * These two keys only become readable after startup because reload lists them; any new key
	 * must be added both here and in reload.
	 */
	public static final String KEY_USE_NTP_DATETIME 								= "usentpdatetime"; 
	public static final String KEY_NTP_DATETIME_REQUIRED 							= "ntpdatetimerequired"; 
	
	public static final String KEY_PRINTER_ID 										= "printerid"; 
	public static final String KEY_PRINTER_TYPE 									= "printertype";
	
	public static final String KEY_SERVER_LAST_LOGGED_USER							= "serverlluser";
	public static final String KEY_LOGIN_TYPE 										= "logintype";
	public static final String KEY_REMOTE_LOGIN 									= "remotelogin";
	
	public static final String KEY_LAST_SEND 										= "lastsend"; 
	public static final String KEY_LAST_RECIVE 										= "lastrecive";
	public static final String KEY_BTBARCODE_URL 									= "btbarcodeurl";
	public static final String KEY_BTSCANNER_URL 									= "btscannerurl";
	public static final String KEY_MAX_PREV 										= "maxprev";
	public static final String KEY_DB_VERSION 										= "dbversion";
	public static final String KEY_CUSTOM 											= "custom";
	public static final String KEY_LOCAL_LOG_ENABLED 								= "locallogenabled";
	public static final String KEY_REMOTE_LOG_ENABLED 								= "remotelogenabled";
	public static final String KEY_REMOTE_LOG_URL 									= "remotelogurl";
	public static final String KEY_REMOTE_LOG_LEVEL				 					= "remoteloglevel";
	public static final String KEY_REMOTE_LOG_FORMATPATTERN			 				= "remotelogformatpattern";
	public static final String KEY_MEDIA_CAPTURE_URI_SPECS							= "mediacaptureurispecs";
	public static final String KEY_MEDIA_SEGMENT_FILE_SIZE_KB						= "mediasegmentfilesizekb";
	
	public static final String KEY_LOCATION_TYPE									= "loctype";
	public static final String KEY_LOCATION_INTERVAL_SEC							= "locints";
	public static final String KEY_LOCATION_MODE									= "locmode";
	public static final String KEY_LOCATION_POSISITION_VALID_FOR_SEC				= "locpositionvalidsec";
	public static final String KEY_LOCATION_POSISITION_ACCURACY_METERS				= "locpositionaccuracymeters";
	public static final String KEY_LOCATION_BACKGROUND 								= "locbackground";
	public static final String KEY_LOCATION_SHOW_NOTIFICATION 						= "locshownotification";

	public static final String KEY_LANG_CODE 										= "lang";	
	public static final String KEY_LANG_APPS 										= "langapps";	
	public static final String KEY_SYNC_MANUAL_REQUEST_CONFIRM 						= "requestsyncconfirm";		
	public static final String KEY_SAVE_DATACOLLECTION_REQUEST_CONFIRM 												= "requestsaveinterviewconfirm";		
	public static final String KEY_DATACOLLECTION_TIMEOUT_SEC 															= "interviewtimeout";		
	public static final String KEY_SYNC_TYPE 										= "synctype";
	public static final String KEY_SYNC_INTERVAL_SEC								= "syncinterval";
	public static final String KEY_SPEAK_ALERTS										= "speakalerts";
	public static final String KEY_BACKGROUND_IMAGE									= "backgroundimage";
	public static final String KEY_LAST_SYNC_DONE									= "lastsyncdone";
	public static final String KEY_LAST_QUESTIONNAIRE_VIEWED						= "lastquestionnaire";
	
	public static final String KEY_CM_REGISTER_ID									= "cmregisterid";
	public static final String KEY_CM_REGISTERED_TO_MDC_SERVER						= "cmregisteredtomdcserver";	

	public static final String KEY_KDC_BT_ADDRESS									= "kdcbtaddress";	

	public static final String KEY_GUI_MIN_SCREEN_INCHES_SIZE_LANDSCAPE_SUMMARY	= "guiminincheslandsummary";
	public static final String KEY_GUI_CUSTOM_SEPARATOR_BAR_COLOR					= "guicustomseparatorbarcolor";
	public static final String KEY_GUI_CUSTOM_ACTION_BAR_COLOR						= "guicustomactionbarcolor";
	public static final String KEY_GUI_CUSTOM_ACTION_BAR_TITLE						= "guicustomactionbartitle";
	public static final String KEY_GUI_CUSTOM_ACTION_BAR_DARK_ICON					= "guicustomdarkactionbaricon";
	public static final String KEY_GUI_CUSTOM_SPLASH_IMAGE							= "guicustomsplashimage";	
	public static final String KEY_GUI_CUSTOM_ICON_LOGO_IMAGE						= "guicustomiconlogoimage";	
	public static final String KEY_GUI_CUSTOM_EXIT_MESSAGE							= "guicustomexitmessage";	
	public static final String KEY_GUI_CUSTOM_SUMMARY_TITLE_BACKGROUND_COLOR		= "guicustomsummarytitlebackgroundcolor";
	public static final String KEY_GUI_CUSTOM_SUMMARY_TITLE_BORDER_COLOR			= "guicustomsummarytitlebordercolor";
	public static final String KEY_GUI_CUSTOM_SUMMARY_TITLE_TEXT_COLOR				= "guicustomsummarytitletextcolor";
	public static final String KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_LANDSCAPE		= "guicustomdashboardcolumncountlandscape";	
	public static final String KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_PORTRAIT		= "guicustomdashboardcolumncountportrait";	

	public static final String KEY_GUI_CUSTOM_APP_ICON_SIZE 						= "guicustomappiconsize";	

	/**
	 * Unlike the KEY_ constants, these KDC_ keys are not listed in reload. They reach the cache
	 * only through a setValue call made during the current process.
	 */
	public static final String KDC_ATTACHTIMESTAMP = "kdcattachtimestamp";
	public static final String KDC_ATTACHSERIALNUMBER = "kdcattachserialnumber";
	public static final String KDC_ATTACHLOCATION = "kdcattachlocation";
	public static final String KDC_ATTACHTYPE = "kdcattachbarcodetype";
	public static final String KDC_DATEDELIMITER = "kdcdatedelimiter";
	public static final String KDC_RECORDDELIMITER = "kdcrecorddelimiter";
	public static final String KDC_AUTOCONNECT = "kdcautoconnect";
	
	
	// +---------------------------------------------------------------------------------------------------------------+
	// |VARIABLES
	// +---------------------------------------------------------------------------------------------------------------+
	private static AppParams me = null;
	/**
	 * In-memory copy of the settings. It is filled by reload and updated by setValue, and every
	 * getter reads from here rather than from the database.
	 */
	private Hashtable<String, String> hsValues = null;
	
	// +---------------------------------------------------------------------------------------------------------------+
	// |PRIVATE CONSTRUCTOR AND INITIALIZATION ROUTINES
	// +---------------------------------------------------------------------------------------------------------------+
	private AppParams() {
		// The true flag only changes the wording of the log line written by _init.
		_init(true);
	}
	
	/**
	 * Builds a fresh table before calling reload, because reload calls clear on hsValues and would
	 * fail on the initial null.
	 */
	private void _init(boolean create) {
		hsValues = new Hashtable<String, String>();
		reload();
		Log.println("AppParams - " + (create ? "Created" : "Initialized") + " succesfuly.");
	}
	
	// +---------------------------------------------------------------------------------------------------------------+
	// |DB ROUTINE
	// +---------------------------------------------------------------------------------------------------------------+
	private String getDbValue(String key) {		
		// Blank is the result both for a key with no record and for a lookup that throws, so
		// callers cannot tell these cases apart.
		String sRet = "";		
		try {
			// One database lookup per call, keyed by the setting name.
			Config config = AppDb.getInstance().getDAOFactory().getDAOConfig().getRecord(key);

			if (config != null) sRet = config.getValue();
		} catch (Exception E) {
			// Failures are logged and swallowed, so the method returns the empty string instead of
			// propagating the error.
			Log.printException("getValue", E);
		}
		// Guarantees a non-null result. reload depends on this because Hashtable rejects null
		// values, and setDefaultValuesIfAreBlanck depends on it when it calls equals("").
		if (sRet == null) sRet = "";
		return sRet;
	}
	
	private String getValue(String key) {
		// Reads only the cache, never the database. Every typed getter goes through here, and the
		// value passes through StringUtil.trim before it is parsed.
		return StringUtil.trim(hsValues.get(key));
	}
	
	/**
	 * Upsert with no existence check: it tries an insert first.
	 */
	private void setDbValue(String key, String value) {
		Config config = new Config(key, value);
		try {
			AppDb.getInstance().getDAOFactory().getDAOConfig().insertRecord(config, true);
		} catch (Exception e) {
			// Any exception from the insert, such as an existing record for the key, falls through
			// to an update of the same Config.
			try {
				AppDb.getInstance().getDAOFactory().getDAOConfig().updateRecord(config, true);
			} catch (Exception EUpd) {
				// If the update also fails, the error is only logged. The cache value already
				// written by setValue stays until the next reload replaces it with what the
				// database holds.
				Log.printException(this, EUpd);
			}
		}
	}
	
	// +---------------------------------------------------------------------------------------------------------------+
	// |GENERAL ROUTINE
	// +---------------------------------------------------------------------------------------------------------------+
	public static AppParams getInstance() {
		// The first call builds the instance and loads all listed settings, so AppDb must be
		// usable before then. Every later call returns that same object.
		if (me == null) {
			me = new AppParams();
		}
		return me;
	}
	
	/**
	 * Rebuilds the cache from the database with one query per listed key, which discards any value
	 * set only in memory, such as the KDC_ keys.
	 */
	public void reload() {
		try {
			// Any exception from clearing is ignored, and the loads below still run.
			hsValues.clear();
		} catch (Exception E) {	}

		// A key with no stored record is still cached, as an empty string, so getStringValue
		// returns its default for it.
		hsValues.put(KEY_SERVER_URL, 									getDbValue(KEY_SERVER_URL));
		hsValues.put(KEY_SERVER_USER, 									getDbValue(KEY_SERVER_USER));
		hsValues.put(KEY_SERVER_PWD, 									getDbValue(KEY_SERVER_PWD));
		hsValues.put(KEY_SERVER_IDAGENTE, 						getDbValue(KEY_SERVER_IDAGENTE));
		hsValues.put(KEY_SERVER_CONNECTION_TIMEOUT_MS, 		getDbValue(KEY_SERVER_CONNECTION_TIMEOUT_MS));
		hsValues.put(KEY_SERVER_READ_TIMEOUT_MS, 			getDbValue(KEY_SERVER_READ_TIMEOUT_MS));
		hsValues.put(KEY_NTP_CONNECTION_TIMEOUT_MS, 			getDbValue(KEY_NTP_CONNECTION_TIMEOUT_MS));
		hsValues.put(KEY_NTP_READ_TIMEOUT_MS, 			getDbValue(KEY_NTP_READ_TIMEOUT_MS));
		hsValues.put(KEY_SERVER_LAST_LOGGED_USER, 		getDbValue(KEY_SERVER_LAST_LOGGED_USER));
		hsValues.put(KEY_REMOTE_LOGIN, 					getDbValue(KEY_REMOTE_LOGIN));
		hsValues.put(KEY_LOGIN_TYPE, 					getDbValue(KEY_LOGIN_TYPE));
		hsValues.put(KEY_BTBARCODE_URL, 				getDbValue(KEY_BTBARCODE_URL));
		hsValues.put(KEY_BTSCANNER_URL, 				getDbValue(KEY_BTSCANNER_URL));
		hsValues.put(KEY_LAST_SEND, 					getDbValue(KEY_LAST_SEND));
		hsValues.put(KEY_LAST_RECIVE, 					getDbValue(KEY_LAST_RECIVE));
		hsValues.put(KEY_MAX_PREV, 						getDbValue(KEY_MAX_PREV));
		// The database version is reloaded like any other setting, from the same Config storage.
		hsValues.put(KEY_DB_VERSION, 					getDbValue(KEY_DB_VERSION));
		hsValues.put(KEY_CUSTOM, 						getDbValue(KEY_CUSTOM));
		
		hsValues.put(KEY_LOCATION_TYPE, 							getDbValue(KEY_LOCATION_TYPE));
		hsValues.put(KEY_LOCATION_INTERVAL_SEC, 					getDbValue(KEY_LOCATION_INTERVAL_SEC));	
		hsValues.put(KEY_LOCATION_MODE, 							getDbValue(KEY_LOCATION_MODE));
		hsValues.put(KEY_LOCATION_POSISITION_VALID_FOR_SEC, 		getDbValue(KEY_LOCATION_POSISITION_VALID_FOR_SEC));
		hsValues.put(KEY_LOCATION_POSISITION_ACCURACY_METERS, 		getDbValue(KEY_LOCATION_POSISITION_ACCURACY_METERS));
		hsValues.put(KEY_LOCATION_BACKGROUND, 						getDbValue(KEY_LOCATION_BACKGROUND));	
		hsValues.put(KEY_LOCATION_SHOW_NOTIFICATION, 				getDbValue(KEY_LOCATION_SHOW_NOTIFICATION));
		
		// The sync and data-collection keys load together here. setDefaultValuesIfAreBlanck seeds
		// their defaults of 0.
		hsValues.put(KEY_SYNC_TYPE, 									getDbValue(KEY_SYNC_TYPE));
		hsValues.put(KEY_SYNC_INTERVAL_SEC, 							getDbValue(KEY_SYNC_INTERVAL_SEC));		
		hsValues.put(KEY_DATACOLLECTION_TIMEOUT_SEC, 							getDbValue(KEY_DATACOLLECTION_TIMEOUT_SEC));		
		hsValues.put(KEY_LANG_CODE, 									getDbValue(KEY_LANG_CODE));
		hsValues.put(KEY_LANG_APPS, 									getDbValue(KEY_LANG_APPS));	
		hsValues.put(KEY_SYNC_MANUAL_REQUEST_CONFIRM, 					getDbValue(KEY_SYNC_MANUAL_REQUEST_CONFIRM));	
		hsValues.put(KEY_SAVE_DATACOLLECTION_REQUEST_CONFIRM, 					getDbValue(KEY_SAVE_DATACOLLECTION_REQUEST_CONFIRM));	
	
		hsValues.put(KEY_SPEAK_ALERTS, 									getDbValue(KEY_SPEAK_ALERTS));
		hsValues.put(KEY_BACKGROUND_IMAGE, 								getDbValue(KEY_BACKGROUND_IMAGE));	
		
		hsValues.put(KEY_USE_NTP_DATETIME,									getDbValue(KEY_USE_NTP_DATETIME));	
		hsValues.put(KEY_NTP_DATETIME_REQUIRED,								getDbValue(KEY_NTP_DATETIME_REQUIRED));	

		hsValues.put(KEY_LOCAL_LOG_ENABLED,									getDbValue(KEY_LOCAL_LOG_ENABLED));	
		hsValues.put(KEY_REMOTE_LOG_ENABLED,								getDbValue(KEY_REMOTE_LOG_ENABLED));	
		hsValues.put(KEY_REMOTE_LOG_URL,									getDbValue(KEY_REMOTE_LOG_URL));	
		hsValues.put(KEY_REMOTE_LOG_LEVEL,									getDbValue(KEY_REMOTE_LOG_LEVEL));	
		hsValues.put(KEY_REMOTE_LOG_FORMATPATTERN,							getDbValue(KEY_REMOTE_LOG_FORMATPATTERN));	

		hsValues.put(KEY_MEDIA_SEGMENT_FILE_SIZE_KB,						getDbValue(KEY_MEDIA_SEGMENT_FILE_SIZE_KB));	
		hsValues.put(KEY_MEDIA_CAPTURE_URI_SPECS,							getDbValue(KEY_MEDIA_CAPTURE_URI_SPECS));	
		
		hsValues.put(KEY_PRINTER_ID,										getDbValue(KEY_PRINTER_ID));	
		hsValues.put(KEY_PRINTER_TYPE,										getDbValue(KEY_PRINTER_TYPE));	

		hsValues.put(KEY_LAST_QUESTIONNAIRE_VIEWED,							getDbValue(KEY_LAST_QUESTIONNAIRE_VIEWED));	
		
		hsValues.put(KEY_CM_REGISTER_ID,							getDbValue(KEY_CM_REGISTER_ID));	
		hsValues.put(KEY_CM_REGISTERED_TO_MDC_SERVER,				getDbValue(KEY_CM_REGISTERED_TO_MDC_SERVER));	
		
		hsValues.put(KEY_LAST_SYNC_DONE,									getDbValue(KEY_LAST_SYNC_DONE));		

		hsValues.put(KEY_KDC_BT_ADDRESS,									getDbValue(KEY_KDC_BT_ADDRESS));	

		// The GUI customisation keys come last. Colours arrive as the "#RRGGBB" text written by
		// setDefaultValuesIfAreBlanck.
		hsValues.put(KEY_GUI_MIN_SCREEN_INCHES_SIZE_LANDSCAPE_SUMMARY,		getDbValue(KEY_GUI_MIN_SCREEN_INCHES_SIZE_LANDSCAPE_SUMMARY));	
		hsValues.put(KEY_GUI_CUSTOM_SEPARATOR_BAR_COLOR,					getDbValue(KEY_GUI_CUSTOM_SEPARATOR_BAR_COLOR));	
		hsValues.put(KEY_GUI_CUSTOM_ACTION_BAR_COLOR,						getDbValue(KEY_GUI_CUSTOM_ACTION_BAR_COLOR));	
		hsValues.put(KEY_GUI_CUSTOM_ACTION_BAR_TITLE,						getDbValue(KEY_GUI_CUSTOM_ACTION_BAR_TITLE));	
		hsValues.put(KEY_GUI_CUSTOM_ACTION_BAR_DARK_ICON,					getDbValue(KEY_GUI_CUSTOM_ACTION_BAR_DARK_ICON));
		hsValues.put(KEY_GUI_CUSTOM_SPLASH_IMAGE,							getDbValue(KEY_GUI_CUSTOM_SPLASH_IMAGE));
		hsValues.put(KEY_GUI_CUSTOM_ICON_LOGO_IMAGE,						getDbValue(KEY_GUI_CUSTOM_ICON_LOGO_IMAGE));	
		hsValues.put(KEY_GUI_CUSTOM_EXIT_MESSAGE,							getDbValue(KEY_GUI_CUSTOM_EXIT_MESSAGE));	
		hsValues.put(KEY_GUI_CUSTOM_SUMMARY_TITLE_BACKGROUND_COLOR,			getDbValue(KEY_GUI_CUSTOM_SUMMARY_TITLE_BACKGROUND_COLOR));	
		hsValues.put(KEY_GUI_CUSTOM_SUMMARY_TITLE_BORDER_COLOR,				getDbValue(KEY_GUI_CUSTOM_SUMMARY_TITLE_BORDER_COLOR));	
		hsValues.put(KEY_GUI_CUSTOM_SUMMARY_TITLE_TEXT_COLOR,				getDbValue(KEY_GUI_CUSTOM_SUMMARY_TITLE_TEXT_COLOR));	
		hsValues.put(KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_LANDSCAPE,		getDbValue(KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_LANDSCAPE));	
		hsValues.put(KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_PORTRAIT,		getDbValue(KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_PORTRAIT));	

		// A new KEY_ constant must get a matching line here, or its stored value is not in the
		// cache after startup.
		hsValues.put(KEY_GUI_CUSTOM_APP_ICON_SIZE, 									getDbValue(KEY_GUI_CUSTOM_APP_ICON_SIZE));	

		
	}

	/**
	 * Seeds a default for each listed setting whose stored value is blank. It checks the database
	 * rather than the cache, and setValue then updates both. Settings that already hold a value
	 * are left untouched.
	 */
	public void setDefaultValuesIfAreBlanck() {
		// Stores an empty string, which creates a record, but the blank check still matches on
		// every later call.
		if (getDbValue(KEY_SERVER_URL).equals("")) setValue(KEY_SERVER_URL, "");
		// 10 * 1000 is stored as "10000", read back in milliseconds through getIntValue.
		if (getDbValue(KEY_SERVER_CONNECTION_TIMEOUT_MS).equals("")) setValue(KEY_SERVER_CONNECTION_TIMEOUT_MS, 10 * 1000);
		if (getDbValue(KEY_SERVER_READ_TIMEOUT_MS).equals("")) setValue(KEY_SERVER_READ_TIMEOUT_MS, 30 * 1000);
		if (getDbValue(KEY_NTP_CONNECTION_TIMEOUT_MS).equals("")) setValue(KEY_NTP_CONNECTION_TIMEOUT_MS, 5 * 1000);
		if (getDbValue(KEY_NTP_READ_TIMEOUT_MS).equals("")) setValue(KEY_NTP_READ_TIMEOUT_MS, 3 * 1000);
		// The double overload stores "5.0". getIntValue cannot parse that text and returns its
		// default, so this key must be read with getDoubleValue.
		if (getDbValue(KEY_GUI_MIN_SCREEN_INCHES_SIZE_LANDSCAPE_SUMMARY).equals("")) setValue(KEY_GUI_MIN_SCREEN_INCHES_SIZE_LANDSCAPE_SUMMARY, 5.0);
		// Stored as "3", the default login type.
		if (getDbValue(KEY_LOGIN_TYPE).equals("")) setValue(KEY_LOGIN_TYPE, 3);
		if (getDbValue(KEY_REMOTE_LOGIN).equals("")) setValue(KEY_REMOTE_LOGIN, 1);
		// Zero is written as "0", which is not blank, so the default is only applied once.
		if (getDbValue(KEY_DATACOLLECTION_TIMEOUT_SEC).equals("")) setValue(KEY_DATACOLLECTION_TIMEOUT_SEC, 0);
		if (getDbValue(KEY_SYNC_TYPE).equals("")) setValue(KEY_SYNC_TYPE, 0);
		if (getDbValue(KEY_SYNC_INTERVAL_SEC).equals("")) setValue(KEY_SYNC_INTERVAL_SEC, 0);
		if (getDbValue(KEY_SYNC_MANUAL_REQUEST_CONFIRM).equals("")) setValue(KEY_SYNC_MANUAL_REQUEST_CONFIRM, 0);
		if (getDbValue(KEY_SAVE_DATACOLLECTION_REQUEST_CONFIRM).equals("")) setValue(KEY_SAVE_DATACOLLECTION_REQUEST_CONFIRM, 0);

		// Stored as "100", the location-mode default.
		if (getDbValue(KEY_LOCATION_MODE).equals("")) setValue(KEY_LOCATION_MODE, 100);
		// The long overload stores "60", which is read back with getLongValue or getIntValue.
		if (getDbValue(KEY_LOCATION_POSISITION_VALID_FOR_SEC).equals("")) setValue(KEY_LOCATION_POSISITION_VALID_FOR_SEC, 60L);
		if (getDbValue(KEY_LOCATION_POSISITION_ACCURACY_METERS).equals("")) setValue(KEY_LOCATION_POSISITION_ACCURACY_METERS, 10);
		if (getDbValue(KEY_LOCATION_BACKGROUND).equals("")) setValue(KEY_LOCATION_BACKGROUND, 0);
		if (getDbValue(KEY_LOCATION_SHOW_NOTIFICATION).equals("")) setValue(KEY_LOCATION_SHOW_NOTIFICATION, 1);
		if (getDbValue(KEY_USE_NTP_DATETIME).equals("")) setValue(KEY_USE_NTP_DATETIME, 0);
		// Printer type defaults to "1".
		if (getDbValue(KEY_PRINTER_TYPE).equals("")) setValue(KEY_PRINTER_TYPE, 1);
		
		if ((getDbValue(KEY_GUI_CUSTOM_SUMMARY_TITLE_BACKGROUND_COLOR).equals(""))) {
            // Masking with 0xFFFFFF drops the alpha byte of the resource colour, so 0xFF336699
            // becomes "#336699".
            String strColor = String.format("#%06X", 0xFFFFFF & App
                    .getInstance().getResources()
                    .getColor(R.color.def_summary_title_bg));
            // Logs the computed background colour text.
            Log.println("--------- COLOR: " + strColor);
			setValue(KEY_GUI_CUSTOM_SUMMARY_TITLE_BACKGROUND_COLOR, strColor);
		}
		if ((getDbValue(KEY_GUI_CUSTOM_SUMMARY_TITLE_BORDER_COLOR).equals(""))) {
			// Same alpha-stripping conversion, applied to the border colour resource.
			String strColor = String.format("#%06X", 0xFFFFFF & App.getInstance().getResources().getColor(R.color.def_summary_title_border));
			setValue(KEY_GUI_CUSTOM_SUMMARY_TITLE_BORDER_COLOR, strColor);
		}
		if ((getDbValue(KEY_GUI_CUSTOM_SUMMARY_TITLE_TEXT_COLOR).equals(""))) {
			// Same conversion for the text colour resource.
			String strColor = String.format("#%06X", 0xFFFFFF & App.getInstance().getResources().getColor(R.color.def_summary_title_fg));
			setValue(KEY_GUI_CUSTOM_SUMMARY_TITLE_TEXT_COLOR, strColor);
		}
		
		// Both dashboard column counts default to a single column.
		if ((getDbValue(KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_LANDSCAPE).equals("")))  setValue(KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_LANDSCAPE, 1);
		if ((getDbValue(KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_PORTRAIT).equals("")))  setValue(KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_PORTRAIT, 1);

		// Stored as "0" for the icon size.
		if ((getDbValue(KEY_GUI_CUSTOM_APP_ICON_SIZE).equals("")))  setValue(KEY_GUI_CUSTOM_APP_ICON_SIZE, 0);
	}
	
	// +---------------------------------------------------------------------------------------------------------------+
	// |GETTERS
	// +---------------------------------------------------------------------------------------------------------------+
	public int getIntValue(String key, int def) {
		// The default covers every parse failure, such as a blank value, "abc" or "5.0", and none
		// of these failures is logged.
		int iRet = def;
		try {			
			// Integer.parseInt rejects a decimal point, so "60" parses to 60 but "60.0" falls back
			// to def.
			iRet = Integer.parseInt(getValue(key));
			
		} catch (Exception E) {
		}
		return iRet;
	}
	
	public int getIntValue(String key) {
		// Returns 0 when the value is missing or unparsable.
		return getIntValue(key, 0);
	}
	
	public String getStringValue(String key, String def) {
		String sRet = getValue(key);
		// An empty cached string counts as missing, so a key stored as "" returns def.
		if ((sRet == null) || (sRet.equals(""))) sRet = def;
		return sRet;
	}
		
	public String getStringValue(String key) {
		// Missing or blank values come back as "".
		return  getStringValue(key, "");
	}
	
	public long getLongValue(String key) {
		// Unlike getIntValue, this getter has no caller-supplied default: it returns 0 and logs
		// the exception.
		long lRet = 0;
		try {
			// A stored "60" yields 60L, while a blank value throws NumberFormatException, which is
			// logged below.
			lRet = Long.parseLong(getValue(key));
		} catch (Exception E) {
			Log.printException(this, E);
		}
		return lRet;
	}
	
	public double getDoubleValue(String key) {
		double dRet = 0;
		try {
			// Accepts both "5.0" and "5", giving 5.0 in each case. Failures are logged and return
			// 0.
			dRet = Double.parseDouble(getValue(key));
		} catch (Exception E) {
			Log.printException(this, E);
		}
		return dRet;
	}
	
	public boolean getBooleanValue(String key) {
		boolean bRet = false;

		// The default of -1 marks "not an integer". For example, "1" and "7" give true, "0" gives
		// false, and "true" gives -1, so it goes on to parseBoolean.
		int iValue = getIntValue(key, -1);
		if (iValue < 0) { // Field has no non-negative integer value or is missing: parse it as a boolean
			try {
				// Boolean.parseBoolean gives true only for "true" in any letter case, so "yes", ""
				// and "-5" all give false.
				bRet = Boolean.parseBoolean(getValue(key));
			} catch (Exception E) {
				Log.printException(this, E);
			}
		} else { // Field has an integer (0-1) value
			// Any positive integer, not just 1, counts as true.
			if (iValue > 0) bRet = true;
		}
		return bRet;
	}
	
	// +---------------------------------------------------------------------------------------------------------------+
	// |SETTERS
	// +---------------------------------------------------------------------------------------------------------------+
	public void setValue(String key, String value) {
		// A null key or null value is ignored silently, and neither the cache nor the database is
		// touched.
		if (key == null) return;
		if (value == null) return;
		// The cache is updated before the database write. A failed write is not rolled back, so
		// the cache keeps the new value.
		hsValues.put(key, value);
		setDbValue(key, value);
	}
	
	public void setValue(String key, int value) {
		// Stored as decimal text, so 42 becomes "42".
		setValue(key, String.valueOf(value));
	}
	
	public void setValue(String key, long value) {
		// Stored without an L suffix, so 60L becomes "60", which getIntValue can also parse.
		setValue(key, String.valueOf(value));
	}
	
	public void setValue(String key, double value) {
		// String.valueOf always adds a fraction part, so 5 becomes "5.0", which only
		// getDoubleValue reads back.
		setValue(key, String.valueOf(value));
	}
	
	public void setValue(String key, boolean value) {
		// Stored as "true" or "false". getBooleanValue reads these through its parseBoolean
		// branch, while getIntValue returns its default for them.
		setValue(key, String.valueOf(value));
	}
}
