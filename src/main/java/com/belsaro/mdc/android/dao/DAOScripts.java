/*
 * Reads and writes rows of the scripts table, each identified by the four ints idd, idq, idref and
 * type, and turns them into MdcScript objects and back. Each method empties the shared sbSQL
 * buffer, builds its SQL, calls setPrepareQuery, binds parameters on the returned statement, then
 * runs one of the base class's execute methods. Inserts bind by position against
 * AppDb.TABLE_SCRIPTS.columns, while rows are read back by column name. The markAsModified flag is
 * stored as 1 or 0.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.MdcScript;

import java.util.Vector;

public class DAOScripts extends DAO{

	
	/**
	 * Class constructor (create a DAO Objects)
	 */
	DAOScripts(AppDb db) {
		// Passes the SQLite handle and the scripts table descriptor, whose name and columns the
		// queries below reuse.
		super(db.getSqliteDb(), AppDb.TABLE_SCRIPTS);
	}

	
	/**
	 * Fetches a single row by its complete four-part key and casts the result to MdcScript.
	 */
	public MdcScript getRecord(
			int idd,
			int idq,
			int idref,
			int type	) throws Exception {
		
		DAOStatement pstmt = null;
		
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_SCRIPTS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_SCRIPTS.name);
		sbSQL.append(" WHERE idd= ? AND idq= ? AND idref= ? AND type= ? ");
	
		pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setInt(1, idd);
		pstmt.setInt(2, idq);
		pstmt.setInt(3, idref);
		pstmt.setInt(4, type);
	
		return (MdcScript) executeOneQuerySQL();
	
	}
	
	/**
	 * Returns every row of the table, with no filter and no ordering.
	 */
	public Vector getRecord() throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_SCRIPTS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_SCRIPTS.name);
		
		setPrepareQuery(sbSQL.toString());
	
		return executeQuerySQL();
	}
	
	
	/**
	 * Returns all rows that share idq, idd and type, across every idref; callers must pass idq
	 * first, an order that differs from the four-argument getRecord.
	 */
	public Vector getRecord(
			int idq,
			int idd,
			int type ) throws Exception {
	
			DAOStatement pstmt = null;
	
			sbSQL.setLength(0);
			sbSQL.append("SELECT ").append(AppDb.TABLE_SCRIPTS.columns);
			sbSQL.append(" FROM  ").append(AppDb.TABLE_SCRIPTS.name);
			sbSQL.append(" WHERE idq= ? AND idd= ? AND type= ? ");
	
			pstmt = setPrepareQuery(sbSQL.toString());
			pstmt.setInt(1, idq);
			pstmt.setInt(2, idd);
			pstmt.setInt(3, type);
	
			return executeQuerySQL();
	}
	
	
	
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		
		DAOStatement pstmt = null;
		
		MdcScript rec = (MdcScript) record;
		
		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_SCRIPTS.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_SCRIPTS.columns).append(" ) ");
		// Eleven placeholders are filled by position in the order of the columns list: five custom
		// strings, then script, idd, idq, idref, type, and the modified flag last at 11.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,? ) ");
		
		pstmt = setPrepareQuery(sbSQL.toString());

		pstmt.setString(1, rec.getCustom1());
		pstmt.setString(2, rec.getCustom2());
		pstmt.setString(3, rec.getCustom3());
		pstmt.setString(4, rec.getCustom4());
		pstmt.setString(5, rec.getCustom5());
		pstmt.setString(6, rec.getScript());
		pstmt.setInt(7, rec.getIdd());
		pstmt.setInt(8, rec.getIdq());
		pstmt.setInt(9, rec.getIdref());
		pstmt.setInt(10, rec.getType());
		pstmt.setInt(11, (markAsModified?1:0));
		
		return executeUpdateSQL();
	
	
	}
	
	/**
	 * Binds the same eleven values in the same order as insertRecord, but on the statement from
	 * getMassiveInsertOrReplaceStatement; under INSERT OR REPLACE a row whose key conflicts with
	 * an existing one replaces it.
	 */
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		MdcScript rec = (MdcScript) record;
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();

		pstmt.setString(1, rec.getCustom1());
		pstmt.setString(2, rec.getCustom2());
		pstmt.setString(3, rec.getCustom3());
		pstmt.setString(4, rec.getCustom4());
		pstmt.setString(5, rec.getCustom5());
		pstmt.setString(6, rec.getScript());
		pstmt.setInt(7, rec.getIdd());
		pstmt.setInt(8, rec.getIdq());
		pstmt.setInt(9, rec.getIdref());
		pstmt.setInt(10, rec.getType());
		pstmt.setInt(11, (markAsModified?1:0));
		
		return executeMassiveInsertOrReplaceSQL();
	}
	
	
	
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		
		DAOStatement pstmt = null;
		
		MdcScript rec = (MdcScript) record;
		
		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_SCRIPTS.name);
		sbSQL.append(" SET ");
		sbSQL.append(" custom1 = ? ");
		sbSQL.append(",custom2 = ? ");
		sbSQL.append(",custom3 = ? ");
		sbSQL.append(",custom4 = ? ");
		sbSQL.append(",custom5 = ? ");
		sbSQL.append(",script = ? ");
		// Here the flag is placeholder 7 and the four key ids take 8 to 11, following the order of
		// this SET and WHERE text; the key columns are only matched and never changed.
		sbSQL.append(",modified = ? "); 
		sbSQL.append(" WHERE ");
		sbSQL.append(" idd = ? ");
		sbSQL.append(" AND idq = ? ");
		sbSQL.append(" AND idref = ? ");
		sbSQL.append(" AND type = ? ");
		
		pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1, rec.getCustom1());
		pstmt.setString(2, rec.getCustom2());
		pstmt.setString(3, rec.getCustom3());
		pstmt.setString(4, rec.getCustom4());
		pstmt.setString(5, rec.getCustom5());
		pstmt.setString(6, rec.getScript());
		pstmt.setInt(7, (markAsModified?1:0));
		pstmt.setInt(8, rec.getIdd());
		pstmt.setInt(9, rec.getIdq());
		pstmt.setInt(10, rec.getIdref());
		pstmt.setInt(11, rec.getType());
		
		return executeUpdateSQL();
	
	
	}
	

	/**
	 * Removes the row that matches all four key ids; the record's custom fields and script play no
	 * part.
	 */
	public int deleteRecord(ModelInterface record) throws Exception {
		
		DAOStatement pstmt = null;
		
		MdcScript rec = (MdcScript) record;
		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_SCRIPTS.name);
		sbSQL.append(" WHERE idd= ? AND idq= ? AND idref= ? AND type= ? ");

		pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setInt(1, rec.getIdd());
		pstmt.setInt(2, rec.getIdq());
		pstmt.setInt(3, rec.getIdref());
		pstmt.setInt(4, rec.getType());
		
		return executeUpdateSQL();
		
	}
	
	
	/**
	 * Uses the same columns list and eleven placeholders as insertRecord, so the binding order in
	 * massiveInsertOrReplaceRecord lines up; it builds its own StringBuffer rather than using
	 * sbSQL.
	 */
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace(){
		StringBuffer sbSQLMI = new StringBuffer();

		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_SCRIPTS.name);
		sbSQLMI.append(" (  ").append(AppDb.TABLE_SCRIPTS.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,? ) ");
		
		return sbSQLMI;
	}
	
	
	
	
	protected Object getRecordKeyFromModelInterface(ModelInterface a_rec) throws Exception{
		MdcScript rec = (MdcScript) a_rec;
		// The key joins the four ids as decimal text separated by "|", e.g. idd=1, idq=2,
		// idref=3, type=4 gives "1|2|3|4".
		return String.valueOf(rec.getIdd())+"|"+String.valueOf(rec.getIdq())+"|"+String.valueOf(rec.getIdref())+"|"+String.valueOf(rec.getType());
	}

	/**
	 * Columns are read by name, so their order in the result does not matter, but the arguments
	 * must follow the MdcScript constructor: six strings, then idd, idq, idref, type. The modified
	 * column is not read back.
	 */
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		return new MdcScript(
			rs.getString("custom1"),
			rs.getString("custom2"),
			rs.getString("custom3"),
			rs.getString("custom4"),
			rs.getString("custom5"),
			rs.getString("script"),
			rs.getInt("idd"),
			rs.getInt("idq"),
			rs.getInt("idref"),
			rs.getInt("type") 
		);
	}
	
}
