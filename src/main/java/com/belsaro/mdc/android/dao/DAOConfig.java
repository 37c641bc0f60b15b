/*
 * Stores configuration as name/value string pairs in SQLite, with paramname as key and paramvalue
 * as value. Methods build SQL in the shared sbSQL buffer, prepare it, bind positional values and
 * run an inherited execute helper; writes also store a modified flag of 1 or 0. Insert and bulk
 * insert-or-replace bind name, value and flag in that order, so the table's columns string must
 * list its columns the same way.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.Config;

import java.util.Vector;

public class DAOConfig extends DAO {

	/**
	 * Package-private constructor tying this DAO to the app's SQLite handle and the configuration
	 * table descriptor.
	 */
	DAOConfig(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_CONFIGTABLE );
	}

	/**
	 * Looks up one entry by paramname; sbSQL is cleared first because every method reuses it.
	 */
	public Config getRecord(String paramname) throws Exception {   
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append( AppDb.TABLE_CONFIGTABLE.columns);
		sbSQL.append(" FROM  ").append( AppDb.TABLE_CONFIGTABLE.name);  
		sbSQL.append(" WHERE paramname= ? ");  
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex , paramname);

		return (Config) executeOneQuerySQL();
	}


	@Override
	public Vector getRecord() throws Exception  {    
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append( AppDb.TABLE_CONFIGTABLE.columns);
		sbSQL.append(" FROM  ").append( AppDb.TABLE_CONFIGTABLE.name);      
		setPrepareQuery(sbSQL.toString());

		return executeQuerySQL();
	}


	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception  {

		Config recordObj = (Config) record;

		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append( AppDb.TABLE_CONFIGTABLE.name);  
		sbSQL.append(" ( ").append( AppDb.TABLE_CONFIGTABLE.columns).append(" ) ");      
		// Three placeholders, filled with the name, the value and the modified flag.
		sbSQL.append(" VALUES ( ?,?,? ) ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex , recordObj.getKey());
		pstmt.setString(++paramIndex , recordObj.getValue());
		pstmt.setInt(++paramIndex , (markAsModified ? 1 : 0));
		return executeUpdateSQL();
	}



	/**
	 * Changes only paramvalue and modified of the entry with that name; the name itself stays
	 * fixed.
	 */
	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception  {

		Config recordObj = (Config) record;

		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append( AppDb.TABLE_CONFIGTABLE.name);  
		sbSQL.append(" SET ");				
		sbSQL.append(" paramvalue = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");				       
		sbSQL.append(" paramname = ? ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;

		pstmt.setString(++paramIndex , recordObj.getValue());
		pstmt.setInt(++paramIndex , (markAsModified ? 1 : 0));

		// The name is bound last because its placeholder is in the WHERE clause after the two SET
		// placeholders.
		pstmt.setString(++paramIndex , recordObj.getKey());
		return executeUpdateSQL();
	}



	@Override
	public int deleteRecord(ModelInterface record) throws Exception  {

		Config recordObj = (Config) record;

		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append( AppDb.TABLE_CONFIGTABLE.name);  
		sbSQL.append(" WHERE paramname= ? ");    

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex , recordObj.getKey());
		return executeUpdateSQL();
	}



	/**
	 * Works as an upsert: a name already present has its row replaced under INSERT OR REPLACE,
	 * otherwise a new row is added.
	 */
	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception  {

		Config recordObj = (Config) record;

		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();

		int paramIndex = 0;
		pstmt.setString(++paramIndex , recordObj.getKey());
		pstmt.setString(++paramIndex , recordObj.getValue());
		pstmt.setInt(++paramIndex , (markAsModified ? 1 : 0));

		return executeMassiveInsertOrReplaceSQL();
	}
	
	
	/**
	 * The model carries only name and value; the modified column is not read.
	 */
	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		Config recordObj =  new Config(
				rs.getString("paramname")
				,rs.getString("paramvalue")
				);
		return recordObj;
	}	
	
	
	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		// Uses a fresh buffer so building the bulk statement leaves the shared sbSQL untouched.
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ").append( AppDb.TABLE_CONFIGTABLE.name);  
		sbSQLMI.append(" ( ").append( AppDb.TABLE_CONFIGTABLE.columns).append(" ) ");      
		sbSQLMI.append(" VALUES ( ?,?,? ) ");
		return sbSQLMI;
	}
	
}
