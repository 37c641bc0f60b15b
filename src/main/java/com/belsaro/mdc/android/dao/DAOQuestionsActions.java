/*
 * Reads and writes rows of the question-actions table, each identified by the triple ida, idd,
 * idq, and turns them into QuestionAction objects and back. Every method follows the same order
 * inherited from DAO: empty the shared sbSQL buffer, build the SQL, call setPrepareQuery, bind
 * parameters on the returned statement, then call an execute method. The execute methods take no
 * statement, so they run whatever setPrepareQuery last prepared. Writes bind values by position
 * against AppDb.TABLE_QUESTIONSACTIONS.columns, while getRecordFromResultSet reads them back by
 * column name.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.QuestionAction;

import java.util.Vector;

public class DAOQuestionsActions extends DAO{

	
	/**
	 * Class constructor (create a DAO Objects)
	 */
	DAOQuestionsActions(AppDb db) {
		// Hands the base class the SQLite handle and the table descriptor whose name and columns
		// every query here reuses.
		super(db.getSqliteDb(), AppDb.TABLE_QUESTIONSACTIONS);
	}

	
	/**
	 * Looks up one row by its full three-part key and casts the single result to QuestionAction.
	 */
	public QuestionAction getRecord(
			int ida,
			int idd,
			int idq	) throws Exception {
		
		DAOStatement pstmt = null;
		
		// sbSQL is shared by all methods of this DAO, so it is emptied first; without this the new
		// SQL would be appended to the text of the previous statement.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONSACTIONS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONSACTIONS.name);
		sbSQL.append(" WHERE ida= ? AND idd= ? AND idq= ? ");
	
		pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setInt(1, ida);
		pstmt.setInt(2, idd);
		pstmt.setInt(3, idq);
	
		return (QuestionAction) executeOneQuerySQL();
	
	}
	
	/**
	 * Returns every row of the table as a Vector, with no filter and no ordering.
	 */
	public Vector getRecord() throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONSACTIONS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONSACTIONS.name);
		
		// The returned statement is not kept because there is nothing to bind; executeQuerySQL
		// runs the statement prepared here.
		setPrepareQuery(sbSQL.toString());
	
		return executeQuerySQL();
	}
	
	
	
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		
		DAOStatement pstmt = null;
		
		QuestionAction rec = (QuestionAction) record;
		
		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_QUESTIONSACTIONS.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_QUESTIONSACTIONS.columns).append(" ) ");
		// The 19 placeholders are filled by position in the order of the columns list, so the
		// calls below must follow that list exactly: 15 strings, then ida, idd and idq, and the
		// modified flag last at 19.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		
		pstmt = setPrepareQuery(sbSQL.toString());

		pstmt.setString(1, rec.getAction());
		pstmt.setString(2, rec.getActionp1());
		pstmt.setString(3, rec.getActionp2());
		pstmt.setString(4, rec.getCustom1());
		pstmt.setString(5, rec.getCustom10());
		pstmt.setString(6, rec.getCustom2());
		pstmt.setString(7, rec.getCustom3());
		pstmt.setString(8, rec.getCustom4());
		pstmt.setString(9, rec.getCustom5());
		pstmt.setString(10, rec.getCustom6());
		pstmt.setString(11, rec.getCustom7());
		pstmt.setString(12, rec.getCustom8());
		pstmt.setString(13, rec.getCustom9());
		pstmt.setString(14, rec.getDescrizione());
		pstmt.setString(15, rec.getImg());
		pstmt.setInt(16, rec.getIda());
		pstmt.setInt(17, rec.getIdd());
		pstmt.setInt(18, rec.getIdq());
		// markAsModified is stored as an int: true becomes 1, false becomes 0.
		pstmt.setInt(19, (markAsModified?1:0));
		
		return executeUpdateSQL();
	
	
	}
	
	/**
	 * Binds the same 19 values in the same order as insertRecord, but on the statement from
	 * getMassiveInsertOrReplaceStatement instead of SQL built in sbSQL; under SQLite's INSERT OR
	 * REPLACE a row whose key conflicts with an existing one replaces it rather than failing.
	 */
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		QuestionAction rec = (QuestionAction) record;
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();

		pstmt.setString(1, rec.getAction());
		pstmt.setString(2, rec.getActionp1());
		pstmt.setString(3, rec.getActionp2());
		pstmt.setString(4, rec.getCustom1());
		pstmt.setString(5, rec.getCustom10());
		pstmt.setString(6, rec.getCustom2());
		pstmt.setString(7, rec.getCustom3());
		pstmt.setString(8, rec.getCustom4());
		pstmt.setString(9, rec.getCustom5());
		pstmt.setString(10, rec.getCustom6());
		pstmt.setString(11, rec.getCustom7());
		pstmt.setString(12, rec.getCustom8());
		pstmt.setString(13, rec.getCustom9());
		pstmt.setString(14, rec.getDescrizione());
		pstmt.setString(15, rec.getImg());
		pstmt.setInt(16, rec.getIda());
		pstmt.setInt(17, rec.getIdd());
		pstmt.setInt(18, rec.getIdq());
		pstmt.setInt(19, (markAsModified?1:0));
		
		return executeMassiveInsertOrReplaceSQL();
	}
	
	
	
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		
		DAOStatement pstmt = null;
		
		QuestionAction rec = (QuestionAction) record;
		
		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_QUESTIONSACTIONS.name);
		sbSQL.append(" SET ");
		sbSQL.append(" action = ? ");
		sbSQL.append(",actionp1 = ? ");
		sbSQL.append(",actionp2 = ? ");
		sbSQL.append(",custom1 = ? ");
		sbSQL.append(",custom10 = ? ");
		sbSQL.append(",custom2 = ? ");
		sbSQL.append(",custom3 = ? ");
		sbSQL.append(",custom4 = ? ");
		sbSQL.append(",custom5 = ? ");
		sbSQL.append(",custom6 = ? ");
		sbSQL.append(",custom7 = ? ");
		sbSQL.append(",custom8 = ? ");
		sbSQL.append(",custom9 = ? ");
		sbSQL.append(",descrizione = ? ");
		sbSQL.append(",img = ? ");
		// Unlike insertRecord, the flag is placeholder 16 and the three key ids take 17 to 19,
		// because binding follows the order of the placeholders in this text, not the columns
		// list.
		sbSQL.append(",modified = ? "); 
		// The key columns appear only in the WHERE clause, so an update never changes a row's ida,
		// idd or idq.
		sbSQL.append(" WHERE ");
		sbSQL.append(" ida = ? ");
		sbSQL.append(" AND idd = ? ");
		sbSQL.append(" AND idq = ? ");
		
		pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1, rec.getAction());
		pstmt.setString(2, rec.getActionp1());
		pstmt.setString(3, rec.getActionp2());
		pstmt.setString(4, rec.getCustom1());
		pstmt.setString(5, rec.getCustom10());
		pstmt.setString(6, rec.getCustom2());
		pstmt.setString(7, rec.getCustom3());
		pstmt.setString(8, rec.getCustom4());
		pstmt.setString(9, rec.getCustom5());
		pstmt.setString(10, rec.getCustom6());
		pstmt.setString(11, rec.getCustom7());
		pstmt.setString(12, rec.getCustom8());
		pstmt.setString(13, rec.getCustom9());
		pstmt.setString(14, rec.getDescrizione());
		pstmt.setString(15, rec.getImg());
		pstmt.setInt(16, (markAsModified?1:0));
		pstmt.setInt(17, rec.getIda());
		pstmt.setInt(18, rec.getIdd());
		pstmt.setInt(19, rec.getIdq());
		
		return executeUpdateSQL();
	
	
	}
	

	/**
	 * Deletes by the three key ids only; every other field of the record is ignored.
	 */
	public int deleteRecord(ModelInterface record) throws Exception {
		
		DAOStatement pstmt = null;
		
		QuestionAction rec = (QuestionAction) record;
		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_QUESTIONSACTIONS.name);
		sbSQL.append(" WHERE ida= ? AND idd= ? AND idq= ? ");

		pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setInt(1, rec.getIda());
		pstmt.setInt(2, rec.getIdd());
		pstmt.setInt(3, rec.getIdq());
		
		return executeUpdateSQL();
		
	}
	
	
	/**
	 * Supplies the INSERT OR REPLACE text with the same column list and 19 placeholders as
	 * insertRecord, so massiveInsertOrReplaceRecord binds in the same order; it fills a new
	 * StringBuffer and leaves the shared sbSQL untouched.
	 */
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace(){
		StringBuffer sbSQLMI = new StringBuffer();

		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_QUESTIONSACTIONS.name);
		sbSQLMI.append(" (  ").append(AppDb.TABLE_QUESTIONSACTIONS.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		
		return sbSQLMI;
	}
	
	
	/**
	 * The parameter order here is idq then idd, unlike getRecord's ida, idd, idq; matching rows
	 * come back sorted by ida ascending.
	 */
	public Vector getQuestionsActionsOfQuestion(int idq, int idd) throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONSACTIONS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONSACTIONS.name);
		sbSQL.append(" WHERE idq= ? AND idd=? "); 
		sbSQL.append(" ORDER BY ida ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setInt(1, idq);
		pstmt.setInt(2, idd);
	
		return executeQuerySQL();
	}	
	
	

	 // ============================= UTILS =============================
	
	
	protected Object getRecordKeyFromModelInterface(ModelInterface a_rec) throws Exception{
		QuestionAction rec = (QuestionAction) a_rec;
		// The key is the three ids written as decimal text and joined with a "_" separator, e.g.
		// ida=1, idd=2, idq=3 gives "1_2_3".
		return String.valueOf(rec.getIda())+"_"+String.valueOf(rec.getIdd())+"_"+String.valueOf(rec.getIdq());
	}

	/**
	 * Columns are read by name, so their order in the result does not matter, but the arguments
	 * must follow the QuestionAction constructor: 15 strings, then ida, idd, idq. The modified
	 * column is not read back.
	 */
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		return new QuestionAction(
			rs.getString("action"),
			rs.getString("actionp1"),
			rs.getString("actionp2"),
			rs.getString("custom1"),
			rs.getString("custom10"),
			rs.getString("custom2"),
			rs.getString("custom3"),
			rs.getString("custom4"),
			rs.getString("custom5"),
			rs.getString("custom6"),
			rs.getString("custom7"),
			rs.getString("custom8"),
			rs.getString("custom9"),
			rs.getString("descrizione"),
			rs.getString("img"),
			rs.getInt("ida"),
			rs.getInt("idd"),
			rs.getInt("idq") 
		);
	}
	
}
