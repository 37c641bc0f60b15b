/*
 * A single process-wide instance opens the location database once, creates both tables on first
 * use, and hands out the two DAOs built on that one connection.
 */
package com.belsaro.mdc.android.advancedfeatures.locationtracker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belsaro.android.lib.db.DAOTableDesc;
import com.belsaro.android.lib.log.Log;

/**
 * The location tracker's own database, with its table descriptors, used by DAOLocationConfig and
 * DAOLocationData. The column lists follow the order in which those DAOs bind their values.
 */
public class LocationDb {

	public static final DAOTableDesc TABLE_CONFIGTABLE = new DAOTableDesc(1, "configtable", "paramname,paramvalue,modified", "modified");
	public static final DAOTableDesc TABLE_GPSTRACKER = new DAOTableDesc(2, "gpstracker", "millis,altitude,direction,distance,latitude,longitude,speed,provider,modified", "modified");

	private static final String DATABASE_NAME = "locationtracker.db";
	private static final int DATABASE_VERSION = 1;

	private static LocationDb me = null;

	private DAOLocationConfig daoLocationConfig = null;
	private DAOLocationData daoLocationData = null;

	private LocationDb(Context context) {
		SQLiteDatabase db = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// paramname is the primary key, so each setting has exactly one row.
				db.execSQL("CREATE TABLE " + TABLE_CONFIGTABLE.name + "(paramname VARCHAR(50), paramvalue VARCHAR(255), modified INT(11), PRIMARY KEY (paramname))");
				// millis is the primary key, so at most one position is kept for each time value.
				db.execSQL("CREATE TABLE " + TABLE_GPSTRACKER.name + "(millis VARCHAR(20), altitude DOUBLE, direction DOUBLE, distance DOUBLE, latitude DOUBLE, longitude DOUBLE, speed DOUBLE, provider VARCHAR(20), modified INT(11), PRIMARY KEY (millis))");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
		}.getWritableDatabase();
		// Both DAOs share this one writable connection.
		daoLocationConfig = new DAOLocationConfig(db);
		daoLocationData = new DAOLocationData(db);
		Log.println("LocationDb - DB OPEN");
	}

	/** Get an instance of this class (singleton pattern) **/
	public static synchronized LocationDb getInstance(Context context) {
		// synchronized keeps two callers from opening two connections. The context from the first
		// call is the one used, and later contexts are ignored.
		if (me == null) me = new LocationDb(context);
		return me;
	}

	public DAOLocationConfig getDAOLocationConfig() {
		return daoLocationConfig;
	}

	public DAOLocationData getDAOLocationData() {
		return daoLocationData;
	}
}
