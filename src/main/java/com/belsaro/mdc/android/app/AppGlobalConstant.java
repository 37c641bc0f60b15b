/*
 * Holds constants shared across the app: numeric codes for login, localization, sync mode and
 * printer type, limits on field lengths and query results, date and time pattern strings, GPS, NTP
 * and sync settings, and folder names. It has no logic apart from the public download folder path,
 * which is computed once when the class is initialised.
 */
package com.belsaro.mdc.android.app;

import android.os.Environment;

/**
 * Class contenente costanti specifiche riutilizzate su piu parti dell' applicazione
 *
 */
public class AppGlobalConstant {


    /**
     * Tag passed to Android logging to mark this app's entries.
     */
    public static final String LOG_TAG = "MDC";

    // Definitions
    public static final int LOGIN_TYPE_NORMAL = 0;
    /**
     * Login codes are distinct ints from 0 to 3 and are compared by value.
     */
    public static final int LOGIN_TYPE_USER_ONLY = 1;
    public static final int LOGIN_TYPE_NUMERIC_USER_ONLY = 2;
    public static final int LOGIN_TYPE_NO_LOGIN = 3;

    public static final int LOCALIZATION_TYPE_NONE = 0;
    public static final int LOCALIZATION_TYPE_DATACOLLECTION = 1;
    public static final int LOCALIZATION_TYPE_ALWAYS = 2;

    public static final int SYNC_MODE_MANUAL = 0;
    public static final int SYNC_MODE_AUTO_END_COLLECTION_YES = 1;
    public static final int SYNC_MODE_AUTO_END_COLLECTION_NO = 2;

    /**
     * Localization modes start at 100, so they never collide with the LOCALIZATION_TYPE values
     * 0-2.
     */
    public static final int LOCALIZATION_MODE_FREE = 100;
    public static final int LOCALIZATION_MODE_GPS_ONLY = 101;

    public static final int PRINTER_TYPE_CUSTOM_SPRINT = 1;
    public static final int PRINTER_TYPE_ZEBRA = 2;
    public static final int PRINTER_TYPE_CUSTOM_MYPRINT = 3;


    // Database Query
    public static final int LIMIT_SEARCH_RECORD = 300;
    /**
     * Maximum length accepted for the combined name and surname text.
     */
    public static final int MAX_CHAR_OF_NAME_AND_SURNAME = 40;

    // Utilities
    public static final String DATE_FORMAT_PATTERN = "dd/MM/yyyy";
    /**
     * Pattern strings in java.text.SimpleDateFormat syntax, where HH is the 24-hour hour.
     */
    public static final String TIME_FORMAT_HHMM_PATTERN = "HH:mm";
    public static final String TIME_FORMAT_PATTERN = "HH:mm:ss";
    public static final String DATE_TIME_FORMAT_PATTERN = "dd/MM/yyyy HH:mm:ss";
    /**
     * MMM prints an abbreviated month name, so the output depends on the locale used for
     * formatting.
     */
    public static final String DATE_TIME_FORMAT_DD_MMM_TIME_HHMM = "dd MMM HH:mm";

    /**
     * Minimum screen diagonal, in inches, tested against the landscape summary layout.
     */
    public static final double DEF_MIN_SCREEN_INCHES_SIZE_LANDSCAPE_SUMMARY = 5.0;

    // User Admin Numeric Password Default
    public static final String ADMIN_NUMERIC_USER_PASSWORD = "0000000000";
    public static final String ADMIN_ALPHANUMERIC_USER_PASSWORD = "ADMIN_PASSWORD";

    // Default Photo Capture (height/width)
    public static final int DEF_CAPTURE_PHOTO_WIDTH = 800;
    public static final int DEF_CAPTURE_PHOTO_HEIGHT = 600;

    // Max Caratteri Numerici
    public static final int MAX_CHAR_OF_TEXT_ANSWER = 250;
    public static final int MAX_CHAR_OF_MULTILINE_TEXT_ANSWER = 500;
    public static final int MAX_CHAR_OF_INTEGER_ANSWER = 20;
    public static final int MAX_CHAR_OF_DECIMAL_ANSWER = 20;

    /**
     * Grid item limits match the plain answer limits, except that memo text stays at 250 where
     * multiline answers allow 500.
     */
    public static final int MAX_CHAR_OF_GRID_ITEM_TEXT_ANSWER = 250;
    public static final int MAX_CHAR_OF_GRID_ITEM_MEMO_ANSWER = 250;
    public static final int MAX_CHAR_OF_GRID_ITEM_INTEGER_ANSWER = 20;
    public static final int MAX_CHAR_OF_GRID_ITEM_DECIMAL_ANSWER = 20;

    // GPS
    public static final long POSITION_VALID_FOR_SEC = 60; // Tempo di validità di una posizione GPS registrata in secondi

    public static final int MIN_DISTANCE_TO_SAVE_RECORD = 5; // Distanza (in metri) tra una registrazione e l'altra

	/**
	 * Radius, in metres, within which recorded points are shown on maps.
	 */
	public static final int DEF_MAX_DISTANCE_METERS_OF_SHOW_RECORD_IN_MAPS = 10000; // Metri
    public static final int DEF_NTP_READ_TIMEOUT_MS = 3000; // 3 seconds
    public static final int DEF_NTP_CONNECTION_TIMEOUT_MS = 5000; // 5 seconds


    // Precisione della misura gps
	public static final int ACCURACY_METERS = 10;


	// Dati sulla registrazione GPS
	public static final int MAX_GPS_RECORD_COUNT = 3000;



    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    // Default Sync
    public static final int DEF_SYNC_SERVER_READ_TIMEOUT_MS = 30000; // 30 seconds
    public static final int DEF_SYNC_SERVER_CONNECTION_TIMEOUT_MS = 10000; // 10 seconds
    public static final String DEF_SYNC_SERVER_URL = "";

    // Dimensione dei segmenti dei file media
    public static final int DEF_MEDIA_SEGMENT_FILE_SIZE_KB = 30; // KBytes

    // Login Screen
    public static final boolean SHOW_LOGIN_CHECK_REMEMBER_ME = true;
    public static final boolean DEFAULT_REMEMBER_ME = true;

    // Public Folder and subfolder name
    public static final String PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/mdc";
    public static final String DOWNLOAD_MEDIA_SUB_FOLDER_NAME = "media";
    public static final String REMOTE_RESOURCE_BASE_FOLDER =  "resources";

	// Package Name
	public static final String PACKAGE_NAME = "com.belsaro.mdc.android.gui.smc";

}
