/*
 * Reads and writes the answer groups table in SQLite for the AnswerGroup model, holding the start
 * and end time of each group. Each method resets the shared sbSQL buffer, prepares its statement
 * and binds values by position, with idq and idgr as the key and markAsModified stored as 1 or 0.
 * Bulk loading uses massiveInsertOrReplaceRecord together with the INSERT OR REPLACE text from
 * getSqlStatementForMassiveInsertOrReplace.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.AnswerGroup;

import java.util.Vector;

/**
 * Maps AnswerGroup rows, one per saved data collection. A row is identified by idq and idgr.
 */
public class DAOAnswersGroups extends DAO {

	/**
	 * Package-private, so only classes in the dao package construct it; ties the DAO to the SQLite
	 * database and the answer groups table descriptor.
	 */
	DAOAnswersGroups(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_ANSWERSGROUPS);
	}


	@Override
	public Vector getRecord() throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_ANSWERSGROUPS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_ANSWERSGROUPS.name);
		// No WHERE clause, so every group of every questionnaire is returned.
		setPrepareQuery(sbSQL.toString());

		return executeQuerySQL();
	}

	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		AnswerGroup recordObj = (AnswerGroup) record;

		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_ANSWERSGROUPS.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_ANSWERSGROUPS.columns).append(" ) ");
		// Five placeholders for dttimeend, dttimestart, idgr, idq and modified; the end time is
		// bound before the start time.
		sbSQL.append(" VALUES ( ?,?,?,?,? ) ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		// Bound in the order of AppDb.TABLE_ANSWERSGROUPS.columns
		pstmt.setString(++paramIndex, recordObj.getDtttimeend());
		pstmt.setString(++paramIndex, recordObj.getDttimestart());
		pstmt.setInt(++paramIndex, recordObj.getIdgr());
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeUpdateSQL();
	}

	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		AnswerGroup recordObj = (AnswerGroup) record;

		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_ANSWERSGROUPS.name);
		sbSQL.append(" SET ");
		// Both time stamps and the modified flag are rewritten; idq and idgr only select the row.
		sbSQL.append(" dttimeend = ? ");
		sbSQL.append(",dttimestart = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" idq = ? ");
		sbSQL.append(" AND idgr = ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex, recordObj.getDtttimeend());
		pstmt.setString(++paramIndex, recordObj.getDttimestart());
		// True becomes 1 and false 0.
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		// The key goes last, after the SET placeholders
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		pstmt.setInt(++paramIndex, recordObj.getIdgr());
		return executeUpdateSQL();
	}

	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		AnswerGroup recordObj = (AnswerGroup) record;

		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_ANSWERSGROUPS.name);
		// Matches on both key fields, so only group idgr of questionnaire idq is removed.
		sbSQL.append(" WHERE idq= ? AND idgr= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		pstmt.setInt(++paramIndex, recordObj.getIdgr());
		return executeUpdateSQL();
	}

	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		AnswerGroup recordObj = (AnswerGroup) record;

		// Reuses the base class's prepared statement, so each call only binds and executes.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();

		int paramIndex = 0;
		// Same order as insertRecord
		pstmt.setString(++paramIndex, recordObj.getDtttimeend());
		pstmt.setString(++paramIndex, recordObj.getDttimestart());
		pstmt.setInt(++paramIndex, recordObj.getIdgr());
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeMassiveInsertOrReplaceSQL();
	}

	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// Columns are read by name; the constructor takes the start time before the end time, the
		// reverse of the binding order used when writing.
		return new AnswerGroup(
				rs.getInt("idq")
				,rs.getInt("idgr")
				,rs.getString("dttimestart")
				,rs.getString("dttimeend")
				);
	}

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		// A fresh buffer keeps this text apart from sbSQL; INSERT OR REPLACE makes SQLite replace
		// a row that conflicts on a unique key instead of raising an error.
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_ANSWERSGROUPS.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_ANSWERSGROUPS.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,? ) ");
		return sbSQLMI;
	}

}
