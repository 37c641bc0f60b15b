/*
 * Reads and writes the questionnaires table in SQLite for the Questionnaire model, keyed by idq.
 * Each method resets the shared sbSQL buffer, prepares its statement and binds values by position,
 * and markAsModified is stored as 1 or 0. Besides the full list there are lookups by idq and by
 * the enable flag, and bulk loads go through massiveInsertOrReplaceRecord with the text from
 * getSqlStatementForMassiveInsertOrReplace.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.Questionnaire;

import java.util.Vector;

/**
 * Maps Questionnaire rows. A row is identified by idq.
 */
public class DAOQuestionnaires extends DAO {

	/**
	 * Package-private, so only classes in the dao package construct it; ties the DAO to the SQLite
	 * database and the questionnaires table descriptor.
	 */
	DAOQuestionnaires(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_QUESTIONNAIRES);
	}

	/**
	 * Looks up a single questionnaire by idq; the value from executeOneQuerySQL is cast to
	 * Questionnaire, the type getRecordFromResultSet builds.
	 */
	public Questionnaire getRecord(int idq) throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONNAIRES.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRES.name);
		sbSQL.append(" WHERE idq= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setInt(++paramIndex, idq);

		return (Questionnaire) executeOneQuerySQL();
	}

	/**
	 * Returns the questionnaires whose enable flag is 1.
	 */
	public Vector getEnabledQuestionnaire() throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONNAIRES.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRES.name);
		// enable is compared with the literal 1, so any other value, such as 0, leaves the
		// questionnaire out.
		sbSQL.append(" WHERE enable= 1 ");
		setPrepareQuery(sbSQL.toString());

		return executeQuerySQL();
	}


	@Override
	public Vector getRecord() throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONNAIRES.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRES.name);
		// No filter, so disabled questionnaires are included too.
		setPrepareQuery(sbSQL.toString());

		return executeQuerySQL();
	}

	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		Questionnaire recordObj = (Questionnaire) record;

		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_QUESTIONNAIRES.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_QUESTIONNAIRES.columns).append(" ) ");
		// Five placeholders for descrizione, lang, enable, idq and modified.
		sbSQL.append(" VALUES ( ?,?,?,?,? ) ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		// Bound in the order of AppDb.TABLE_QUESTIONNAIRES.columns
		pstmt.setString(++paramIndex, recordObj.getDesc());
		pstmt.setString(++paramIndex, recordObj.getLang());
		pstmt.setInt(++paramIndex, recordObj.getEnable());
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeUpdateSQL();
	}

	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		Questionnaire recordObj = (Questionnaire) record;

		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_QUESTIONNAIRES.name);
		sbSQL.append(" SET ");
		// All three data columns and the modified flag are rewritten; idq only selects the row.
		sbSQL.append(" descrizione = ? ");
		sbSQL.append(",lang = ? ");
		sbSQL.append(",enable = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" idq = ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex, recordObj.getDesc());
		pstmt.setString(++paramIndex, recordObj.getLang());
		pstmt.setInt(++paramIndex, recordObj.getEnable());
		// True becomes 1 and false 0.
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		// The key goes last, after the SET placeholders
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		return executeUpdateSQL();
	}

	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		Questionnaire recordObj = (Questionnaire) record;

		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_QUESTIONNAIRES.name);
		// Removes the row by idq alone; no other field of the record is read.
		sbSQL.append(" WHERE idq= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		return executeUpdateSQL();
	}

	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		Questionnaire recordObj = (Questionnaire) record;

		// Reuses the base class's prepared statement, so each call only binds and executes.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();

		int paramIndex = 0;
		// Same order as insertRecord
		pstmt.setString(++paramIndex, recordObj.getDesc());
		pstmt.setString(++paramIndex, recordObj.getLang());
		pstmt.setInt(++paramIndex, recordObj.getEnable());
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeMassiveInsertOrReplaceSQL();
	}

	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// Columns are read by name; descrizione fills the model's description, matching the column
		// its writers bind getDesc to.
		return new Questionnaire(
				rs.getInt("idq")
				,rs.getString("descrizione")
				,rs.getString("lang")
				,rs.getInt("enable")
				);
	}

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		// A fresh buffer keeps this text apart from sbSQL; INSERT OR REPLACE makes SQLite replace
		// a row that conflicts on a unique key instead of raising an error.
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_QUESTIONNAIRES.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_QUESTIONNAIRES.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,? ) ");
		return sbSQLMI;
	}

}
