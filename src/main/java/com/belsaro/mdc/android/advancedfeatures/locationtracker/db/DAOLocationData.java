/*
 * Stores location fixes in the GPS tracker table through the DAO base class. Each row is keyed by
 * its fix time in milliseconds, stored as text. Insert, update and bulk insert bind nine values by
 * position in this order: millis, altitude, direction, distance, latitude, longitude, speed,
 * provider and the modified flag. Direction and distance are always written as 0. Reads rebuild
 * LocationData from time, position, altitude, speed and provider only. Each method clears the
 * inherited sbSQL buffer before it builds its SQL, so calls on one instance must not overlap.
 */
package com.belsaro.mdc.android.advancedfeatures.locationtracker.db;

import android.database.sqlite.SQLiteDatabase;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.mdc.android.model.LocationData;

import java.util.Vector;

public class DAOLocationData extends DAO {

	// COSTRUTTORE ---------------------------------------------------------------------------------   
    DAOLocationData(SQLiteDatabase db) {
		super(db, LocationDb.TABLE_GPSTRACKER);
	}

	// METODI DI RECUPERO DATI DAL DATABASE --------------------------------------------------------  
	public LocationData getRecord(String millis) throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(LocationDb.TABLE_GPSTRACKER.columns);
		sbSQL.append(" FROM  ").append(LocationDb.TABLE_GPSTRACKER.name);
		sbSQL.append(" WHERE millis= ? ");  
		setPrepareQuery(sbSQL.toString()).setString(1, millis);
		return (LocationData)executeOneQuerySQL();
	}                               

	public Vector getRecord() throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(LocationDb.TABLE_GPSTRACKER.columns);
		sbSQL.append(" FROM  ").append(LocationDb.TABLE_GPSTRACKER.name);
		setPrepareQuery(sbSQL.toString());
		return executeQuerySQL();
	}

	// METODI DI MODIFICA DEI DATI SUL DATABASE ----------------------------------------------------
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		LocationData rec = (LocationData)record;
		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(LocationDb.TABLE_GPSTRACKER.name);
		sbSQL.append(" ( ").append(LocationDb.TABLE_GPSTRACKER.columns).append(" ) ");
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?) ");
		DAOStatement pstmt =  setPrepareQuery(sbSQL.toString());
		pstmt.setString(1,String.valueOf(rec.getTime()));
		pstmt.setDouble(2,rec.getAltitude());
		// Direction and distance are not taken from the record; both are stored as 0.
		pstmt.setDouble(3,0);
		pstmt.setDouble(4,0);
		pstmt.setDouble(5,rec.getLatitude());
		pstmt.setDouble(6,rec.getLongitude());
		pstmt.setDouble(7,rec.getSpeed());
		pstmt.setString(8,rec.getProvider());
		pstmt.setInt(9,markAsModified?1:0);
		return executeUpdateSQL();
	}
	
	/**
	 * Every column except the key is rewritten, and direction and distance are reset to 0; the
	 * time goes last to fill the WHERE clause.
	 */
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		LocationData rec = (LocationData)record;
		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(LocationDb.TABLE_GPSTRACKER.name);
		sbSQL.append(" SET ");         
		sbSQL.append(" altitude = ? "); 
		sbSQL.append(",direction = ? ");
		sbSQL.append(",distance = ? "); 
		sbSQL.append(",latitude = ? ");
		sbSQL.append(",longitude = ? ");
		sbSQL.append(",speed = ? ");
		sbSQL.append(",provider = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");  
		sbSQL.append(" millis = ? ");
		DAOStatement pstmt =  setPrepareQuery(sbSQL.toString());
		pstmt.setDouble(1,rec.getAltitude());
		pstmt.setDouble(2,0);
		pstmt.setDouble(3,0);  
		pstmt.setDouble(4,rec.getLatitude());
		pstmt.setDouble(5,rec.getLongitude());
		pstmt.setDouble(6,rec.getSpeed());
		pstmt.setString(7,rec.getProvider()); 
		pstmt.setInt(8,markAsModified?1:0);
		pstmt.setString(9,String.valueOf(rec.getTime()));  
		return executeUpdateSQL();
	}
	
	/**
	 * Matches on the time key alone, so it deletes whichever row has the same millisecond value.
	 */
	public int deleteRecord(ModelInterface record) throws Exception {
		LocationData rec = (LocationData)record;
		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(LocationDb.TABLE_GPSTRACKER.name); 
		sbSQL.append(" WHERE millis= ? ");  
		DAOStatement pstmt =  setPrepareQuery(sbSQL.toString());
		pstmt.setString(1,String.valueOf(rec.getTime()));
		return executeUpdateSQL(); 
	}
	
	// Operazioni su array di dati -----------------------------------------------------------------
	
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		LocationData rec = (LocationData)record;
		DAOStatement pstmt =  getMassiveInsertOrReplaceStatement();		
		pstmt.setString(1,String.valueOf(rec.getTime()));
		pstmt.setDouble(2,rec.getAltitude());
		pstmt.setDouble(3,0);
		pstmt.setDouble(4,0);
		pstmt.setDouble(5,rec.getLatitude());
		pstmt.setDouble(6,rec.getLongitude());
		pstmt.setDouble(7,rec.getSpeed());
		pstmt.setString(8,rec.getProvider()); 
		pstmt.setInt(9,markAsModified?1:0);
		return executeMassiveInsertOrReplaceSQL();
	}

	// Metodi di supporto --------------------------------------------------------------------------	

	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// The text key is turned back into a long. Values the table does not hold are filled with
		// fixed defaults (false, 0, 0 and two empty strings), so a record read back can differ in
		// those fields from the one that was saved.
		LocationData rec = new LocationData(NumberUtil.convertStringToLong(rs.getString("millis")), 
				rs.getDouble("latitude"),
				rs.getDouble("longitude"), 
				rs.getDouble("altitude"), 
				rs.getDouble("speed"),
				false,
				0,
				0,
				"",
				"",
				rs.getString("provider") 
				);
		return rec;
	}                                                                      


	/**
	 * Its nine placeholders must line up with the values bound in massiveInsertOrReplaceRecord.
	 */
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(LocationDb.TABLE_GPSTRACKER.name);
		sbSQLMI.append(" ( ").append(LocationDb.TABLE_GPSTRACKER.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,? ) ");
		return sbSQLMI;
	}
}
