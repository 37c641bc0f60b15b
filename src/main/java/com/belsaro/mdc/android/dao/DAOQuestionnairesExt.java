/*
 * Reads and writes the extended questionnaire attributes in one SQLite table through the DAO base
 * class. The query, insert, update and delete methods empty the inherited sbSQL buffer, build
 * their SQL, pass it to setPrepareQuery, bind values by 1-based position and then call
 * executeQuerySQL, executeOneQuerySQL or executeUpdateSQL. Those execute calls take no statement,
 * so they run what was prepared last, and build, bind and execute must stay in that order within a
 * call. Inserts bind eight values in the columns order, updates bind the SET values first and the
 * key last, and rows read back become QuestionnaireExt objects through getRecordFromResultSet.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.QuestionnaireExt;

import java.util.Vector;

/**
 * Maps QuestionnaireExt rows: the extended attributes of a questionnaire (the model's custom1..custom5 are the columns flag1..flag5). A row is identified by idq.
 */
public class DAOQuestionnairesExt extends DAO {

	/**
	 * Package-private; it gives the base class the SQLite handle and the table descriptor whose
	 * name and column list every statement here is built from.
	 */
	DAOQuestionnairesExt(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_QUESTIONNAIRESEXT);
	}

	/**
	 * Binds idq to the only placeholder, at position 1, and returns the mapped row cast to
	 * QuestionnaireExt.
	 */
	public QuestionnaireExt getRecord(int idq) throws Exception {
		// sbSQL is reused by the methods of this instance, so it is cleared first; without this
		// the new SQL would be appended after the previous statement.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONNAIRESEXT.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRESEXT.name);
		sbSQL.append(" WHERE idq= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setInt(++paramIndex, idq);

		return (QuestionnaireExt) executeOneQuerySQL();
	}


	/**
	 * Nothing is bound, so the handle returned by setPrepareQuery is not kept before
	 * executeQuerySQL runs.
	 */
	@Override
	public Vector getRecord() throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONNAIRESEXT.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRESEXT.name);
		setPrepareQuery(sbSQL.toString());

		return executeQuerySQL();
	}

	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		QuestionnaireExt recordObj = (QuestionnaireExt) record;

		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_QUESTIONNAIRESEXT.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_QUESTIONNAIRESEXT.columns).append(" ) ");
		// The eight placeholders must equal the eight names in columns: seven model values plus
		// modified.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,? ) ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		// Bound in the order of AppDb.TABLE_QUESTIONNAIRESEXT.columns
		pstmt.setString(++paramIndex, recordObj.getCustom4());
		pstmt.setString(++paramIndex, recordObj.getCustom5());
		pstmt.setString(++paramIndex, recordObj.getImg());
		pstmt.setInt(++paramIndex, recordObj.getCustom1());
		pstmt.setInt(++paramIndex, recordObj.getCustom2());
		pstmt.setInt(++paramIndex, recordObj.getCustom3());
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeUpdateSQL();
	}

	/**
	 * The update does not touch idq, so it cannot move a row to another key; an idq that matches
	 * no row changes nothing.
	 */
	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		QuestionnaireExt recordObj = (QuestionnaireExt) record;

		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_QUESTIONNAIRESEXT.name);
		sbSQL.append(" SET ");
		sbSQL.append(" flag4 = ? ");
		sbSQL.append(",flag5 = ? ");
		sbSQL.append(",img = ? ");
		sbSQL.append(",flag1 = ? ");
		sbSQL.append(",flag2 = ? ");
		sbSQL.append(",flag3 = ? ");
		// Seven SET placeholders precede the WHERE, so idq ends up at position 8.
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" idq = ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex, recordObj.getCustom4());
		pstmt.setString(++paramIndex, recordObj.getCustom5());
		pstmt.setString(++paramIndex, recordObj.getImg());
		pstmt.setInt(++paramIndex, recordObj.getCustom1());
		pstmt.setInt(++paramIndex, recordObj.getCustom2());
		pstmt.setInt(++paramIndex, recordObj.getCustom3());
		// modified is rewritten on every update, so passing false sets a row previously marked 1
		// back to 0.
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		// The key goes last, after the SET placeholders
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		return executeUpdateSQL();
	}

	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		QuestionnaireExt recordObj = (QuestionnaireExt) record;

		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_QUESTIONNAIRESEXT.name);
		sbSQL.append(" WHERE idq= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		// Only idq is read from the passed record; its other fields have no effect on which row
		// goes.
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		return executeUpdateSQL();
	}

	/**
	 * Binds into the statement from getMassiveInsertOrReplaceStatement instead of building SQL in
	 * sbSQL.
	 */
	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		QuestionnaireExt recordObj = (QuestionnaireExt) record;

		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();

		int paramIndex = 0;
		// Same order as insertRecord
		pstmt.setString(++paramIndex, recordObj.getCustom4());
		pstmt.setString(++paramIndex, recordObj.getCustom5());
		pstmt.setString(++paramIndex, recordObj.getImg());
		pstmt.setInt(++paramIndex, recordObj.getCustom1());
		pstmt.setInt(++paramIndex, recordObj.getCustom2());
		pstmt.setInt(++paramIndex, recordObj.getCustom3());
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeMassiveInsertOrReplaceSQL();
	}

	/**
	 * Columns are read by name, so their order in the table does not matter, but the arguments
	 * follow the constructor: idq, img, flag1 to flag3, then flag4 and flag5. modified is not read
	 * back.
	 */
	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		return new QuestionnaireExt(
				rs.getInt("idq")
				,rs.getString("img")
				,rs.getInt("flag1")
				,rs.getInt("flag2")
				,rs.getInt("flag3")
				,rs.getString("flag4")
				,rs.getString("flag5")
				);
	}

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		// INSERT OR REPLACE makes SQLite delete a row that clashes with the new one on a unique or
		// primary key and insert the new row, instead of failing.
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_QUESTIONNAIRESEXT.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_QUESTIONNAIRESEXT.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,? ) ");
		return sbSQLMI;
	}

}
