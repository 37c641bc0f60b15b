/*
 * Reads and writes questionnaire group rows in one SQLite table through the DAO base class. The
 * query, insert, update and delete methods clear the shared sbSQL buffer, prepare their statement
 * with setPrepareQuery, bind values by 1-based position and then execute. Insert and massive
 * insert bind ten values in the columns order, while update binds nine SET values and then idqg.
 * There is no lookup of a single row: getRecord returns the whole table, turned into
 * QuestionnairesGroups objects by getRecordFromResultSet.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.QuestionnairesGroups;

import java.util.Vector;

/**
 * Maps QuestionnairesGroups rows. A row is identified by idqg.
 */
public class DAOQuestionnairesGroups extends DAO {

	/**
	 * Package-private; passes the SQLite handle and the groups table descriptor, which supplies
	 * the table name and column list, to the base class.
	 */
	DAOQuestionnairesGroups(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_QUESTIONNAIRESGROUPS);
	}


	@Override
	public Vector getRecord() throws Exception {
		// Cleared because sbSQL still holds the text of the previous call on this instance.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONNAIRESGROUPS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRESGROUPS.name);
		setPrepareQuery(sbSQL.toString());

		return executeQuerySQL();
	}

	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		QuestionnairesGroups recordObj = (QuestionnairesGroups) record;

		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_QUESTIONNAIRESGROUPS.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_QUESTIONNAIRESGROUPS.columns).append(" ) ");
		// Ten placeholders: nine model values plus modified, matching the count of names in
		// columns.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,? ) ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		// Bound in the order of AppDb.TABLE_QUESTIONNAIRESGROUPS.columns
		pstmt.setString(++paramIndex, recordObj.getDescrizione());
		pstmt.setString(++paramIndex, recordObj.getFlag4());
		pstmt.setString(++paramIndex, recordObj.getFlag5());
		// idqlist takes the string from getIdqStringList unchanged; this class neither builds nor
		// splits it, and getRecordFromResultSet hands it back as a plain string.
		pstmt.setString(++paramIndex, recordObj.getIdqStringList());
		pstmt.setString(++paramIndex, recordObj.getImg());
		pstmt.setInt(++paramIndex, recordObj.getFlag1());
		pstmt.setInt(++paramIndex, recordObj.getFlag2());
		pstmt.setInt(++paramIndex, recordObj.getFlag3());
		pstmt.setInt(++paramIndex, recordObj.getIdqg());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeUpdateSQL();
	}

	/**
	 * idqg is only in the WHERE clause, so an update cannot change a group's key; an idqg with no
	 * row changes nothing.
	 */
	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		QuestionnairesGroups recordObj = (QuestionnairesGroups) record;

		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_QUESTIONNAIRESGROUPS.name);
		sbSQL.append(" SET ");
		sbSQL.append(" descrizione = ? ");
		sbSQL.append(",flag4 = ? ");
		sbSQL.append(",flag5 = ? ");
		sbSQL.append(",idqlist = ? ");
		sbSQL.append(",img = ? ");
		sbSQL.append(",flag1 = ? ");
		sbSQL.append(",flag2 = ? ");
		sbSQL.append(",flag3 = ? ");
		// Nine SET placeholders come first, which puts idqg at position 10.
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" idqg = ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex, recordObj.getDescrizione());
		pstmt.setString(++paramIndex, recordObj.getFlag4());
		pstmt.setString(++paramIndex, recordObj.getFlag5());
		pstmt.setString(++paramIndex, recordObj.getIdqStringList());
		pstmt.setString(++paramIndex, recordObj.getImg());
		pstmt.setInt(++paramIndex, recordObj.getFlag1());
		pstmt.setInt(++paramIndex, recordObj.getFlag2());
		pstmt.setInt(++paramIndex, recordObj.getFlag3());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		// The key goes last, after the SET placeholders
		pstmt.setInt(++paramIndex, recordObj.getIdqg());
		return executeUpdateSQL();
	}

	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		QuestionnairesGroups recordObj = (QuestionnairesGroups) record;

		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_QUESTIONNAIRESGROUPS.name);
		sbSQL.append(" WHERE idqg= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		// Only idqg is taken from the record; the other fields play no part in the delete.
		pstmt.setInt(++paramIndex, recordObj.getIdqg());
		return executeUpdateSQL();
	}

	/**
	 * Uses the statement from getMassiveInsertOrReplaceStatement rather than sbSQL, and binds the
	 * same ten values in the same order as insertRecord.
	 */
	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		QuestionnairesGroups recordObj = (QuestionnairesGroups) record;

		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();

		int paramIndex = 0;
		// Same order as insertRecord
		pstmt.setString(++paramIndex, recordObj.getDescrizione());
		pstmt.setString(++paramIndex, recordObj.getFlag4());
		pstmt.setString(++paramIndex, recordObj.getFlag5());
		pstmt.setString(++paramIndex, recordObj.getIdqStringList());
		pstmt.setString(++paramIndex, recordObj.getImg());
		pstmt.setInt(++paramIndex, recordObj.getFlag1());
		pstmt.setInt(++paramIndex, recordObj.getFlag2());
		pstmt.setInt(++paramIndex, recordObj.getFlag3());
		pstmt.setInt(++paramIndex, recordObj.getIdqg());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeMassiveInsertOrReplaceSQL();
	}

	/**
	 * Columns are read by name; the argument order matches the insert binding order with modified
	 * left out, since it is not read.
	 */
	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		return new QuestionnairesGroups(
				rs.getString("descrizione")
				,rs.getString("flag4")
				,rs.getString("flag5")
				,rs.getString("idqlist")
				,rs.getString("img")
				,rs.getInt("flag1")
				,rs.getInt("flag2")
				,rs.getInt("flag3")
				,rs.getInt("idqg")
				);
	}

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		// On a unique or primary key conflict, SQLite's INSERT OR REPLACE removes the existing row
		// and stores the new one instead of raising an error.
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_QUESTIONNAIRESGROUPS.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_QUESTIONNAIRESGROUPS.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,? ) ");
		return sbSQLMI;
	}

}
