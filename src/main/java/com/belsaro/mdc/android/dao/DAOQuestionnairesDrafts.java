/*
 * Reads and writes the questionnaire drafts table in SQLite for the QuestionnaireDraft model,
 * keyed by iddr and idq. Each method resets the shared sbSQL buffer, prepares its statement and
 * binds by position, and markAsModified is stored as 1 or 0. On every write custom1 receives the
 * draft file name and the nine other custom columns receive empty strings, while reading maps
 * custom1 back into the model. Besides the full list there is a per-questionnaire listing sorted
 * by datetime and a count query that reads a raw result set.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.QuestionnaireDraft;

import java.util.Vector;

/**
 * Maps QuestionnaireDraft rows. A row is identified by iddr and idq; custom1 holds the name of the draft file, custom2..custom10 are not used.
 */
public class DAOQuestionnairesDrafts extends DAO {

	/**
	 * Package-private, so only classes in the dao package construct it; ties the DAO to the SQLite
	 * database and the drafts table descriptor.
	 */
	DAOQuestionnairesDrafts(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_QUESTIONNAIRESDRAFTS);
	}

	/**
	 * Returns the drafts of questionnaire idq, the newest first.
	 */
	public Vector getDraftsOfQuestionnaire(int idq) throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.name);
		sbSQL.append(" WHERE idq= ? ");
		// DESC puts the largest datetime value first.
		sbSQL.append(" ORDER BY datetime DESC");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setInt(++paramIndex, idq);

		return executeQuerySQL();
	}

	/**
	 * Returns the number of drafts of questionnaire idq.
	 */
	public int getCountDraftsOfQuestionnaire(int idq) throws Exception {
		// Stays 0 if the query yields no row.
		int iRet = 0;
		sbSQL.setLength(0);
		sbSQL.append("SELECT COUNT(*) AS nreccount");
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.name);
		sbSQL.append(" WHERE idq= ? ");
		// setPrepareQuery returns the prepared statement, so idq is bound at position 1 in the
		// same expression.
		setPrepareQuery(sbSQL.toString()).setInt(1, idq);

		// A raw result set is used because the row holds only nreccount, not a draft that
		// getRecordFromResultSet could build.
		DAOResultset rs = executeRawQuery();
		// COUNT(*) without GROUP BY yields exactly one row, so the loop runs once and iRet takes
		// its value, e.g. 3 for a questionnaire with three drafts.
		while (rs.next()) {
			iRet = rs.getInt("nreccount");
		}
		// Closing the result set releases its cursor before the count is returned.
		rs.close();
		return iRet;
	}


	@Override
	public Vector getRecord() throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.name);
		// No filter, so drafts of every questionnaire are returned.
		setPrepareQuery(sbSQL.toString());

		return executeQuerySQL();
	}

	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		QuestionnaireDraft recordObj = (QuestionnaireDraft) record;

		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.columns).append(" ) ");
		// Fifteen placeholders: custom1, nine more custom columns, then datetime, descrizione,
		// iddr, idq and modified, i.e. 1 + 9 + 5.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		// Bound in the order of AppDb.TABLE_QUESTIONNAIRESDRAFTS.columns
		pstmt.setString(++paramIndex, recordObj.getDraftFileName());
		// The nine empty strings fill the remaining custom columns; since all are equal, their
		// order among themselves does not change what is stored.
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, recordObj.getDatetime());
		pstmt.setString(++paramIndex, recordObj.getDescrizione());
		pstmt.setInt(++paramIndex, recordObj.getIddr());
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeUpdateSQL();
	}

	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		QuestionnaireDraft recordObj = (QuestionnaireDraft) record;

		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.name);
		sbSQL.append(" SET ");
		// custom10 is listed right after custom1, and the bindings below fill positions 2 to 10
		// with the same empty string; any real value given to one of these columns must be bound
		// at its matching position in this list.
		sbSQL.append(" custom1 = ? ");
		sbSQL.append(",custom10 = ? ");
		sbSQL.append(",custom2 = ? ");
		sbSQL.append(",custom3 = ? ");
		sbSQL.append(",custom4 = ? ");
		sbSQL.append(",custom5 = ? ");
		sbSQL.append(",custom6 = ? ");
		sbSQL.append(",custom7 = ? ");
		sbSQL.append(",custom8 = ? ");
		sbSQL.append(",custom9 = ? ");
		sbSQL.append(",datetime = ? ");
		sbSQL.append(",descrizione = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" iddr = ? ");
		sbSQL.append(" AND idq = ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex, recordObj.getDraftFileName());
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, recordObj.getDatetime());
		pstmt.setString(++paramIndex, recordObj.getDescrizione());
		// True becomes 1 and false 0.
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		// The key goes last, after the SET placeholders
		pstmt.setInt(++paramIndex, recordObj.getIddr());
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		return executeUpdateSQL();
	}

	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		QuestionnaireDraft recordObj = (QuestionnaireDraft) record;

		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.name);
		// iddr comes first and idq second, the order the bindings below follow.
		sbSQL.append(" WHERE iddr= ? AND idq= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setInt(++paramIndex, recordObj.getIddr());
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		return executeUpdateSQL();
	}

	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		QuestionnaireDraft recordObj = (QuestionnaireDraft) record;

		// Reuses the base class's prepared statement, so each call only binds and executes.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();

		int paramIndex = 0;
		// Same order as insertRecord
		pstmt.setString(++paramIndex, recordObj.getDraftFileName());
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, "");
		pstmt.setString(++paramIndex, recordObj.getDatetime());
		pstmt.setString(++paramIndex, recordObj.getDescrizione());
		pstmt.setInt(++paramIndex, recordObj.getIddr());
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeMassiveInsertOrReplaceSQL();
	}

	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// Columns are read by name; the constructor takes idq before iddr, and custom1 is the only
		// custom column read, as the draft file name.
		return new QuestionnaireDraft(
				rs.getInt("idq")
				,rs.getInt("iddr")
				,rs.getString("datetime")
				,rs.getString("descrizione")
				,rs.getString("custom1")
				);
	}

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		// A fresh buffer keeps this text apart from sbSQL; it has the same fifteen placeholders as
		// insertRecord, and INSERT OR REPLACE replaces a row that conflicts on a unique key.
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		return sbSQLMI;
	}

}
