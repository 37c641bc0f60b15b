/*
 * Reads and writes the answers table in SQLite for the Answer model. Each method empties the
 * shared sbSQL buffer, builds its statement text, prepares it with setPrepareQuery and binds
 * values by position, so placeholders and bound values must stay in step. Updates and deletes
 * address a row by idq, idgr and idd. markAsModified is stored as 1 or 0 in the modified column.
 * Bulk loading goes through massiveInsertOrReplaceRecord, which binds into the prepared statement
 * whose text comes from getSqlStatementForMassiveInsertOrReplace.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.Answer;

import java.util.Vector;

/**
 * Maps Answer rows. A row is identified by idq, idgr (the answer group, one per data collection) and idd.
 */
public class DAOAnswers extends DAO {

	/**
	 * Package-private, so only classes in the dao package construct it; ties the DAO to the app's
	 * SQLite database and the answers table descriptor.
	 */
	DAOAnswers(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_ANSWERS);
	}

	/**
	 * Returns the answers given to question idd of questionnaire idq, one per answer group.
	 */
	public Vector getRecord(int idq, int idd) throws Exception {
		// Clearing sbSQL first matters because every method of this DAO writes its statement into
		// that same buffer.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_ANSWERS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_ANSWERS.name);
		// No ORDER BY, so the answer groups come back in whatever order SQLite returns them.
		sbSQL.append(" WHERE idq= ? AND idd= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		// Placeholders are 1-based, so pre-incrementing from 0 binds idq to position 1 and idd to
		// position 2.
		int paramIndex = 0;
		pstmt.setInt(++paramIndex, idq);
		pstmt.setInt(++paramIndex, idd);

		return executeQuerySQL();
	}


	@Override
	public Vector getRecord() throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_ANSWERS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_ANSWERS.name);
		// No WHERE clause, so every answer of every questionnaire is loaded at once and nothing
		// needs binding.
		setPrepareQuery(sbSQL.toString());

		return executeQuerySQL();
	}

	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		Answer recordObj = (Answer) record;

		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_ANSWERS.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_ANSWERS.columns).append(" ) ");
		// Six placeholders for dttime, val, idd, idgr, idq and modified; a new column in the table
		// descriptor needs another ? here, in the massive statement and in both binding lists.
		sbSQL.append(" VALUES ( ?,?,?,?,?,? ) ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		// Bound in the order of AppDb.TABLE_ANSWERS.columns
		pstmt.setString(++paramIndex, recordObj.getDttime());
		pstmt.setString(++paramIndex, recordObj.getVal());
		pstmt.setInt(++paramIndex, recordObj.getIdd());
		pstmt.setInt(++paramIndex, recordObj.getIdgr());
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeUpdateSQL();
	}

	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		Answer recordObj = (Answer) record;

		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_ANSWERS.name);
		sbSQL.append(" SET ");
		// Only dttime, val and modified are rewritten; the key columns are matched, never changed.
		sbSQL.append(" dttime = ? ");
		sbSQL.append(",val = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" idq = ? ");
		sbSQL.append(" AND idgr = ? ");
		sbSQL.append(" AND idd = ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex, recordObj.getDttime());
		pstmt.setString(++paramIndex, recordObj.getVal());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		// The key goes last, after the SET placeholders
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		pstmt.setInt(++paramIndex, recordObj.getIdgr());
		pstmt.setInt(++paramIndex, recordObj.getIdd());
		return executeUpdateSQL();
	}

	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		Answer recordObj = (Answer) record;

		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_ANSWERS.name);
		// Removes the one answer of group idgr to question idd in questionnaire idq; no other
		// field of the record is read.
		sbSQL.append(" WHERE idq= ? AND idgr= ? AND idd= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		pstmt.setInt(++paramIndex, recordObj.getIdgr());
		pstmt.setInt(++paramIndex, recordObj.getIdd());
		return executeUpdateSQL();
	}

	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		Answer recordObj = (Answer) record;

		// The statement comes from the base class instead of being built here, so each call only
		// binds values and executes.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();

		int paramIndex = 0;
		// Same order as insertRecord
		pstmt.setString(++paramIndex, recordObj.getDttime());
		pstmt.setString(++paramIndex, recordObj.getVal());
		pstmt.setInt(++paramIndex, recordObj.getIdd());
		pstmt.setInt(++paramIndex, recordObj.getIdgr());
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeMassiveInsertOrReplaceSQL();
	}

	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// Columns are read by name, so the constructor order idq, idgr, idd, val, dttime need not
		// follow the column order of the SELECT.
		return new Answer(
				rs.getInt("idq")
				,rs.getInt("idgr")
				,rs.getInt("idd")
				,rs.getString("val")
				,rs.getString("dttime")
				);
	}

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		// A separate buffer keeps this text apart from sbSQL; INSERT OR REPLACE makes SQLite
		// replace a row that conflicts on a unique key instead of raising an error.
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_ANSWERS.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_ANSWERS.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,? ) ");
		return sbSQLMI;
	}

}
