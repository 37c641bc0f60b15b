/*
 * Reads and writes the extended answers table in SQLite for the AnswerExt model, where one row
 * carries a keyval and ten values val01 to val10. Each method resets the shared sbSQL buffer,
 * prepares its text with setPrepareQuery and binds by position, so the placeholder count and the
 * binding order must match the column list. A row is addressed by idq, idd, idgr and progressivo,
 * so one answer group can hold several rows for the same question. markAsModified is stored as 1
 * or 0, and bulk loads go through massiveInsertOrReplaceRecord with the statement from
 * getSqlStatementForMassiveInsertOrReplace.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.AnswerExt;

import java.util.Vector;

/**
 * Maps AnswerExt rows, the several values of one answer. A row is identified by idq, idd, idgr and progressivo.
 */
public class DAOAnswersExt extends DAO {

	/**
	 * Package-private, so only classes in the dao package construct it; ties the DAO to the SQLite
	 * database and the extended answers table descriptor.
	 */
	DAOAnswersExt(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_ANSWERSEXT);
	}

	/**
	 * Returns the extended answers given to question idd of questionnaire idq.
	 */
	public Vector getRecord(int idq, int idd) throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_ANSWERSEXT.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_ANSWERSEXT.name);
		sbSQL.append(" WHERE idq= ? AND idd= ? ");
		// Sorting by idgr then progressivo keeps each group's rows together and in sequence, e.g.
		// group 3 rows 1, 2, 3 come before group 4 row 1.
		sbSQL.append(" ORDER BY idgr,progressivo");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setInt(++paramIndex, idq);
		pstmt.setInt(++paramIndex, idd);

		return executeQuerySQL();
	}


	@Override
	public Vector getRecord() throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_ANSWERSEXT.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_ANSWERSEXT.name);
		// No filter and no ordering, so nothing needs binding.
		setPrepareQuery(sbSQL.toString());

		return executeQuerySQL();
	}

	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		AnswerExt recordObj = (AnswerExt) record;

		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_ANSWERSEXT.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_ANSWERSEXT.columns).append(" ) ");
		// Sixteen placeholders: keyval and val01 to val10 make 11, idd, idgr, idq and progressivo
		// bring it to 15, and modified is the 16th; any change to the column list must be mirrored
		// here, in the massive statement and in both binding lists.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		// Bound in the order of AppDb.TABLE_ANSWERSEXT.columns
		pstmt.setString(++paramIndex, recordObj.getKeyval());
		pstmt.setString(++paramIndex, recordObj.getVal01());
		pstmt.setString(++paramIndex, recordObj.getVal02());
		pstmt.setString(++paramIndex, recordObj.getVal03());
		pstmt.setString(++paramIndex, recordObj.getVal04());
		pstmt.setString(++paramIndex, recordObj.getVal05());
		pstmt.setString(++paramIndex, recordObj.getVal06());
		pstmt.setString(++paramIndex, recordObj.getVal07());
		pstmt.setString(++paramIndex, recordObj.getVal08());
		pstmt.setString(++paramIndex, recordObj.getVal09());
		pstmt.setString(++paramIndex, recordObj.getVal10());
		// The four key fields follow the eleven text values, in the relative order idd, idgr, idq,
		// progressivo.
		pstmt.setInt(++paramIndex, recordObj.getIdd());
		pstmt.setInt(++paramIndex, recordObj.getIdgr());
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		pstmt.setInt(++paramIndex, recordObj.getProgressivo());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeUpdateSQL();
	}

	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		AnswerExt recordObj = (AnswerExt) record;

		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_ANSWERSEXT.name);
		sbSQL.append(" SET ");
		// Every value column is rewritten from the record; only the key is matched.
		sbSQL.append(" keyval = ? ");
		sbSQL.append(",val01 = ? ");
		sbSQL.append(",val02 = ? ");
		sbSQL.append(",val03 = ? ");
		sbSQL.append(",val04 = ? ");
		sbSQL.append(",val05 = ? ");
		sbSQL.append(",val06 = ? ");
		sbSQL.append(",val07 = ? ");
		sbSQL.append(",val08 = ? ");
		sbSQL.append(",val09 = ? ");
		sbSQL.append(",val10 = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		// The WHERE order here is idq, idd, idgr, progressivo, which the key bindings below
		// follow; it differs from the idd, idgr, idq order used by insertRecord.
		sbSQL.append(" idq = ? ");
		sbSQL.append(" AND idd = ? ");
		sbSQL.append(" AND idgr = ? ");
		sbSQL.append(" AND progressivo = ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex, recordObj.getKeyval());
		pstmt.setString(++paramIndex, recordObj.getVal01());
		pstmt.setString(++paramIndex, recordObj.getVal02());
		pstmt.setString(++paramIndex, recordObj.getVal03());
		pstmt.setString(++paramIndex, recordObj.getVal04());
		pstmt.setString(++paramIndex, recordObj.getVal05());
		pstmt.setString(++paramIndex, recordObj.getVal06());
		pstmt.setString(++paramIndex, recordObj.getVal07());
		pstmt.setString(++paramIndex, recordObj.getVal08());
		pstmt.setString(++paramIndex, recordObj.getVal09());
		pstmt.setString(++paramIndex, recordObj.getVal10());
		// True becomes 1 and false 0.
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		// The key goes last, after the SET placeholders
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		pstmt.setInt(++paramIndex, recordObj.getIdd());
		pstmt.setInt(++paramIndex, recordObj.getIdgr());
		pstmt.setInt(++paramIndex, recordObj.getProgressivo());
		return executeUpdateSQL();
	}

	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		AnswerExt recordObj = (AnswerExt) record;

		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_ANSWERSEXT.name);
		// Matches all four key fields, so only the row at position progressivo goes; other rows of
		// the same answer stay.
		sbSQL.append(" WHERE idq= ? AND idd= ? AND idgr= ? AND progressivo= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		pstmt.setInt(++paramIndex, recordObj.getIdd());
		pstmt.setInt(++paramIndex, recordObj.getIdgr());
		pstmt.setInt(++paramIndex, recordObj.getProgressivo());
		return executeUpdateSQL();
	}

	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		AnswerExt recordObj = (AnswerExt) record;

		// Reuses the base class's prepared statement, so each call only binds and executes.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();

		int paramIndex = 0;
		// Same order as insertRecord
		pstmt.setString(++paramIndex, recordObj.getKeyval());
		pstmt.setString(++paramIndex, recordObj.getVal01());
		pstmt.setString(++paramIndex, recordObj.getVal02());
		pstmt.setString(++paramIndex, recordObj.getVal03());
		pstmt.setString(++paramIndex, recordObj.getVal04());
		pstmt.setString(++paramIndex, recordObj.getVal05());
		pstmt.setString(++paramIndex, recordObj.getVal06());
		pstmt.setString(++paramIndex, recordObj.getVal07());
		pstmt.setString(++paramIndex, recordObj.getVal08());
		pstmt.setString(++paramIndex, recordObj.getVal09());
		pstmt.setString(++paramIndex, recordObj.getVal10());
		pstmt.setInt(++paramIndex, recordObj.getIdd());
		pstmt.setInt(++paramIndex, recordObj.getIdgr());
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		pstmt.setInt(++paramIndex, recordObj.getProgressivo());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeMassiveInsertOrReplaceSQL();
	}

	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// Columns are read by name; the constructor takes the four keys first, idq, idd, idgr,
		// progressivo, then keyval and the ten values.
		return new AnswerExt(
				rs.getInt("idq")
				,rs.getInt("idd")
				,rs.getInt("idgr")
				,rs.getInt("progressivo")
				,rs.getString("keyval")
				,rs.getString("val01")
				,rs.getString("val02")
				,rs.getString("val03")
				,rs.getString("val04")
				,rs.getString("val05")
				,rs.getString("val06")
				,rs.getString("val07")
				,rs.getString("val08")
				,rs.getString("val09")
				,rs.getString("val10")
				);
	}

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		// A fresh buffer keeps this text apart from sbSQL; INSERT OR REPLACE lets a reload
		// overwrite a row that conflicts on a unique key rather than raising an error.
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_ANSWERSEXT.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_ANSWERSEXT.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		return sbSQLMI;
	}

}
