/*
 * Reads and writes the location tracker's key/value settings table through the DAO base class and
 * maps its rows to LocationConfig. Each method clears the inherited sbSQL buffer, builds its SQL,
 * binds values on the statement the base prepares and runs it, so calls on one instance must not
 * overlap. Writes bind three values by position (key, value, modified flag), so the table's column
 * list must name its columns in that order.
 */
package com.belsaro.mdc.android.advancedfeatures.locationtracker.db;

import android.database.sqlite.SQLiteDatabase;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.advancedfeatures.locationtracker.model.LocationConfig;

import java.util.Vector;

public class DAOLocationConfig extends DAO {

	// COSTRUTTORE ---------------------------------------------------------------------------------   
    DAOLocationConfig(SQLiteDatabase db) {
		super(db, LocationDb.TABLE_CONFIGTABLE);
	}

	// METODI DI RECUPERO DATI DAL DATABASE --------------------------------------------------------  
	public LocationConfig getRecord(String paramname) throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(LocationDb.TABLE_CONFIGTABLE.columns);
		sbSQL.append(" FROM  ").append(LocationDb.TABLE_CONFIGTABLE.name);
		sbSQL.append(" WHERE paramname= ? ");  
		setPrepareQuery(sbSQL.toString()).setString(1, paramname);
		return (LocationConfig)executeOneQuerySQL();
	}                               

	/**
	 * Returns every row as an untyped Vector, with each row built by getRecordFromResultSet.
	 */
	public Vector getRecord() throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(LocationDb.TABLE_CONFIGTABLE.columns);
		sbSQL.append(" FROM  ").append(LocationDb.TABLE_CONFIGTABLE.name);
		setPrepareQuery(sbSQL.toString());
		return executeQuerySQL();
	}

	// METODI DI MODIFICA DEI DATI SUL DATABASE ----------------------------------------------------
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		LocationConfig rec = (LocationConfig)record;
		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(LocationDb.TABLE_CONFIGTABLE.name);
		sbSQL.append(" ( ").append(LocationDb.TABLE_CONFIGTABLE.columns).append(" ) ");
		sbSQL.append(" VALUES ( ?,?,? ) ");
		DAOStatement pstmt =  setPrepareQuery(sbSQL.toString());
		pstmt.setString(1,rec.getKey()); 
		pstmt.setString(2,rec.getValue()); 
		// The modified flag is stored as 1 or 0.
		pstmt.setInt(3,markAsModified?1:0);
		return executeUpdateSQL();
	}
	
	/**
	 * When the row breaks a unique key in the table, SQLite removes the existing row and inserts
	 * this one; insertRecord fails in that case.
	 */
	public int insertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		LocationConfig rec = (LocationConfig)record;
		sbSQL.setLength(0);
		sbSQL.append("INSERT OR REPLACE INTO ").append(LocationDb.TABLE_CONFIGTABLE.name);
		sbSQL.append(" ( ").append(LocationDb.TABLE_CONFIGTABLE.columns).append(" ) ");
		sbSQL.append(" VALUES ( ?,?,? ) ");
		DAOStatement pstmt =  setPrepareQuery(sbSQL.toString());
		pstmt.setString(1,rec.getKey()); 
		pstmt.setString(2,rec.getValue()); 
		pstmt.setInt(3,markAsModified?1:0);
		return executeUpdateSQL();
	}
	
	/**
	 * The binding order differs from the inserts: value and flag come first, and the key comes
	 * last for the WHERE clause.
	 */
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		LocationConfig rec = (LocationConfig)record;
		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(LocationDb.TABLE_CONFIGTABLE.name);
		sbSQL.append(" SET ");         
		sbSQL.append(" paramvalue = ? "); 
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");  
		sbSQL.append(" paramname = ? ");
		DAOStatement pstmt =  setPrepareQuery(sbSQL.toString());
		pstmt.setString(1,rec.getValue()); 
		pstmt.setInt(2,markAsModified?1:0);  
		pstmt.setString(3,rec.getKey());
		return executeUpdateSQL();
	}
	
	/**
	 * Only the key is used; the record's value plays no part in what is deleted.
	 */
	public int deleteRecord(ModelInterface record) throws Exception {
		LocationConfig rec = (LocationConfig)record;
		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(LocationDb.TABLE_CONFIGTABLE.name); 
		sbSQL.append(" WHERE paramname= ? ");  
		DAOStatement pstmt =  setPrepareQuery(sbSQL.toString());
		pstmt.setString(1,rec.getKey());
		return executeUpdateSQL(); 
	}
	
	// Operazioni su array di dati -----------------------------------------------------------------
	
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		LocationConfig rec = (LocationConfig)record;
		DAOStatement pstmt =  getMassiveInsertOrReplaceStatement();		
		pstmt.setString(1,rec.getKey());
		pstmt.setString(2,rec.getValue()); 
		pstmt.setInt(3,markAsModified?1:0);
		return executeMassiveInsertOrReplaceSQL();
	}

	// Metodi di supporto --------------------------------------------------------------------------	

	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		LocationConfig rec = new LocationConfig(rs.getString("paramname"), 
				rs.getString("paramvalue"));
		return rec;
	}                                                                      


	/**
	 * Its three placeholders must match the three values bound in massiveInsertOrReplaceRecord.
	 */
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(LocationDb.TABLE_CONFIGTABLE.name);
		sbSQLMI.append(" ( ").append(LocationDb.TABLE_CONFIGTABLE.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,? ) ");
		return sbSQLMI;
	}
}
