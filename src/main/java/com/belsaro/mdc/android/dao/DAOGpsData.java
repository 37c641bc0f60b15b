/*
 * Stores LocationData points in the GPS tracker table, keyed by the point's time written as
 * decimal text in the millis column. Each method clears the shared sbSQL buffer, prepares the SQL,
 * binds values and runs an inherited execute call on that prepared statement. Direction and
 * distance are always written as 0, and reading a row rebuilds a LocationData from millis,
 * latitude, longitude, altitude and speed, with fixed defaults for every other constructor
 * argument.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.LocationData;

import java.util.Vector;

public class DAOGpsData extends DAO {
	
	DAOGpsData(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_GPSTRACKER);
	}
	
	/**
	 * millis is matched as a string, so callers must pass the same decimal text that
	 * String.valueOf(getTime()) produces when rows are written.
	 */
	public LocationData getRecord(String millis)throws Exception {		
	    sbSQL.setLength( 0 ); 
		sbSQL.append("SELECT ").append(AppDb.TABLE_GPSTRACKER.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_GPSTRACKER.name);	
		sbSQL.append(" WHERE millis= ? "); 
		setPrepareQuery( sbSQL.toString() ).setString(1, millis);
		return (LocationData) executeOneQuerySQL();
	}
	
	
	@Override
	public Vector getRecord() throws Exception {
	    sbSQL.setLength( 0 ); 
		sbSQL.append("SELECT ").append(AppDb.TABLE_GPSTRACKER.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_GPSTRACKER.name);
		setPrepareQuery( sbSQL.toString() ); 
		return executeQuerySQL();
	}
	
	
	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified)throws Exception {
		LocationData rec = (LocationData)record;
	    sbSQL.setLength( 0 ); 
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_GPSTRACKER.name);
		sbSQL.append( " ( " ).append(AppDb.TABLE_GPSTRACKER.columns).append( " ) " );
		// The eight placeholders follow the binding order below: millis, altitude, direction,
		// distance, latitude, longitude, speed, modified.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,? ) " );
		
		DAOStatement pstmt = setPrepareQuery( sbSQL.toString() ); 
		// The long time is turned into its decimal text, for example 1500 becomes "1500". Update
		// and delete build their key value the same way, so all three match the same row.
		pstmt.setString(1,  String.valueOf(rec.getTime())); 
		pstmt.setDouble(2,  rec.getAltitude()); 
		// Direction and distance do not come from the record. Insert, update and the bulk path all
		// write 0 for both.
		pstmt.setDouble(3,  0); // Direction
		pstmt.setDouble(4,  0); //Distance
		pstmt.setDouble(5,  rec.getLatitude()); 
		pstmt.setDouble(6,  rec.getLongitude()); 
		pstmt.setDouble(7,  rec.getSpeed());
		// markAsModified true is stored as 1 and false as 0.
		pstmt.setInt(8,     (!markAsModified)? 0 : 1 );
		return executeUpdateSQL(); 
	}
	
	
	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified)throws Exception {
		LocationData rec = (LocationData)record;
	    sbSQL.setLength( 0 ); 
		sbSQL.append("UPDATE ").append(AppDb.TABLE_GPSTRACKER.name);
		sbSQL.append(" SET " );
		sbSQL.append(" altitude = ? " );
		sbSQL.append(",direction = ? " );
		sbSQL.append(",distance = ? " ); 
		sbSQL.append(",latitude = ? " );
		sbSQL.append(",longitude = ? " );
		sbSQL.append(",speed = ? " ); 
		sbSQL.append(",modified = ? " ); 
		sbSQL.append(" WHERE " );
		sbSQL.append(" millis = ? " );
		
		DAOStatement pstmt = setPrepareQuery( sbSQL.toString() ); 
			pstmt.setDouble(1,  rec.getAltitude()); 
			pstmt.setDouble(2,  0); // Direction
			pstmt.setDouble(3,  0); //Distance
			pstmt.setDouble(4,  rec.getLatitude()); 
			pstmt.setDouble(5,  rec.getLongitude()); 
			pstmt.setDouble(6,  rec.getSpeed());
			pstmt.setInt(7,     (!markAsModified)? 0 : 1 );
			// The key is bound last, at position 8, because its WHERE placeholder comes after the
			// seven SET placeholders.
			pstmt.setString(8,  String.valueOf(rec.getTime())); 
		return executeUpdateSQL(); 
	}
	
	
	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		LocationData rec = (LocationData)record;
	    sbSQL.setLength( 0 ); 
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_GPSTRACKER.name);
		sbSQL.append(" WHERE millis= ? ");
		
		DAOStatement pstmt = setPrepareQuery( sbSQL.toString() );
			pstmt.setString(1, String.valueOf(rec.getTime())); 
		return executeUpdateSQL();
	}
	

	
	/**
	 * Mirrors the insertRecord bindings on the reusable bulk statement, so a row with a
	 * conflicting key is replaced rather than rejected.
	 */
	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		LocationData rec = (LocationData)record;
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();
			pstmt.setString(1,  String.valueOf(rec.getTime())); 
			pstmt.setDouble(2,  rec.getAltitude()); 
			pstmt.setDouble(3,  0); // Direction
			pstmt.setDouble(4,  0); //Distance
			pstmt.setDouble(5,  rec.getLatitude()); 
			pstmt.setDouble(6,  rec.getLongitude()); 
			pstmt.setDouble(7,  rec.getSpeed());
			pstmt.setInt(8,     (!markAsModified)? 0 : 1 );
		return executeMassiveInsertOrReplaceSQL();
	}
	
	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs)throws Exception {
		// millis is parsed back from text to a long. The direction, distance and modified columns
		// are not read, and the remaining constructor arguments get the constant values false,
		// 0.0, 0.0 and three empty strings.
		return new LocationData( 	NumberUtil.convertStringToLong(rs.getString("millis")),
									rs.getDouble("latitude"),
									rs.getDouble("longitude"),
									rs.getDouble("altitude"), 
									rs.getDouble("speed"),
									false,
									0.0,
									0.0,
									"", "", "");
	}
	
	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
        // Uses its own buffer so it does not overwrite the shared sbSQL.
        StringBuffer sbSQLMI = new StringBuffer();
        sbSQLMI.setLength(0);
        sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_GPSTRACKER.name);
        sbSQLMI.append(" ( " ).append(AppDb.TABLE_GPSTRACKER.columns).append( " ) " );
        sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,? ) " );
		return sbSQLMI;
	}
	
	
}
