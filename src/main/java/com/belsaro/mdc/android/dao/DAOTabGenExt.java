/*
 * Reads and writes TabGenExt rows in the SQLite table AppDb.TABLE_TABGENEXT on top of the base
 * DAO. Each method clears the inherited sbSQL buffer, builds its SQL text, prepares it with
 * setPrepareQuery and then binds the ? placeholders by position with a counter that starts at 1,
 * so the bind order must match the placeholder order exactly. getRecordFromResultSet is the
 * override that turns a result row into a TabGenExt. The single-row insert and the batch
 * insert-or-replace bind the same ten values in the same column order, and both store
 * markAsModified as 1 or 0.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.TabGenExt;

import java.util.Vector;

/**
 * Maps TabGenExt rows, the default values of lookup records for a question. A row is identified by tabname, reckey and idd.
 */
public class DAOTabGenExt extends DAO {

	/**
	 * Package-private, so only code in the dao package creates it; it ties the DAO to the app's
	 * SQLite database and the TabGenExt table definition.
	 */
	DAOTabGenExt(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_TABGENEXT);
	}

	/**
	 * Looks up one row by its full key; tabname and reckey are bound as strings and idd as an int,
	 * in WHERE order.
	 */
	public TabGenExt getRecord(String tabname, String reckey, int idd) throws Exception {
		// sbSQL is shared by every method of this DAO, so each one empties it first; otherwise the
		// new SQL would be appended to the previous statement's text.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGENEXT.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGENEXT.name);
		sbSQL.append(" WHERE tabname= ? AND reckey= ? AND idd= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex, tabname);
		pstmt.setString(++paramIndex, reckey);
		pstmt.setInt(++paramIndex, idd);

		return (TabGenExt) executeOneQuerySQL();
	}

	/**
	 * Returns the default records of table tabname for question idd.
	 */
	public Vector getRecord(String tabname, int idd) throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGENEXT.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGENEXT.name);
		sbSQL.append(" WHERE tabname= ? AND idd= ? ");
		// Rows come back sorted by reckey, so the defaults of one question arrive in a stable
		// order.
		sbSQL.append(" ORDER BY reckey");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex, tabname);
		pstmt.setInt(++paramIndex, idd);

		return executeQuerySQL();
	}


	@Override
	public Vector getRecord() throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGENEXT.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGENEXT.name);
		// Nothing needs binding here, so the prepared statement is not kept; every row of the
		// table is read.
		setPrepareQuery(sbSQL.toString());

		return executeQuerySQL();
	}

	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		// The cast throws ClassCastException if a different model type is passed in.
		TabGenExt recordObj = (TabGenExt) record;

		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_TABGENEXT.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_TABGENEXT.columns).append(" ) ");
		// Ten placeholders, one per column in AppDb.TABLE_TABGENEXT.columns; the binds below must
		// match both that count and that order.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,? ) ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		// Bound in the order of AppDb.TABLE_TABGENEXT.columns
		pstmt.setString(++paramIndex, recordObj.getDefValue());
		pstmt.setString(++paramIndex, recordObj.getFlag4());
		pstmt.setString(++paramIndex, recordObj.getFlag5());
		pstmt.setString(++paramIndex, recordObj.getKey());
		pstmt.setString(++paramIndex, recordObj.getTabName());
		pstmt.setInt(++paramIndex, recordObj.getFlag1());
		pstmt.setInt(++paramIndex, recordObj.getFlag2());
		pstmt.setInt(++paramIndex, recordObj.getFlag3());
		pstmt.setInt(++paramIndex, recordObj.getIdd());
		// The last placeholder is the modified column: true stores 1, false stores 0.
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeUpdateSQL();
	}

	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		TabGenExt recordObj = (TabGenExt) record;

		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_TABGENEXT.name);
		sbSQL.append(" SET ");
		// Only the value and flag columns are rewritten; tabname, reckey and idd are matched in
		// WHERE and never changed, so moving a row to another key takes deleteRecord followed by
		// insertRecord.
		sbSQL.append(" defvalue = ? ");
		sbSQL.append(",flag4 = ? ");
		sbSQL.append(",flag5 = ? ");
		sbSQL.append(",flag1 = ? ");
		sbSQL.append(",flag2 = ? ");
		sbSQL.append(",flag3 = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" tabname = ? ");
		sbSQL.append(" AND reckey = ? ");
		sbSQL.append(" AND idd = ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex, recordObj.getDefValue());
		pstmt.setString(++paramIndex, recordObj.getFlag4());
		pstmt.setString(++paramIndex, recordObj.getFlag5());
		pstmt.setInt(++paramIndex, recordObj.getFlag1());
		pstmt.setInt(++paramIndex, recordObj.getFlag2());
		pstmt.setInt(++paramIndex, recordObj.getFlag3());
		// Placeholder 7 is modified; the WHERE key then fills placeholders 8 to 10.
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		// The key goes last, after the SET placeholders
		pstmt.setString(++paramIndex, recordObj.getTabName());
		pstmt.setString(++paramIndex, recordObj.getKey());
		pstmt.setInt(++paramIndex, recordObj.getIdd());
		return executeUpdateSQL();
	}

	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		TabGenExt recordObj = (TabGenExt) record;

		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_TABGENEXT.name);
		// Deletes by the full key taken from the record; the record's other fields play no part.
		sbSQL.append(" WHERE tabname= ? AND reckey= ? AND idd= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex, recordObj.getTabName());
		pstmt.setString(++paramIndex, recordObj.getKey());
		pstmt.setInt(++paramIndex, recordObj.getIdd());
		return executeUpdateSQL();
	}

	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		TabGenExt recordObj = (TabGenExt) record;

		// No SQL is built in sbSQL here; the statement comes from the base DAO and only its values
		// are bound.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();

		int paramIndex = 0;
		// Same order as insertRecord
		pstmt.setString(++paramIndex, recordObj.getDefValue());
		pstmt.setString(++paramIndex, recordObj.getFlag4());
		pstmt.setString(++paramIndex, recordObj.getFlag5());
		pstmt.setString(++paramIndex, recordObj.getKey());
		pstmt.setString(++paramIndex, recordObj.getTabName());
		pstmt.setInt(++paramIndex, recordObj.getFlag1());
		pstmt.setInt(++paramIndex, recordObj.getFlag2());
		pstmt.setInt(++paramIndex, recordObj.getFlag3());
		pstmt.setInt(++paramIndex, recordObj.getIdd());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeMassiveInsertOrReplaceSQL();
	}

	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// Columns are read by name, so the SELECT column order does not matter; the constructor
		// takes the key fields first, then defvalue, the three int flags and the two string flags.
		return new TabGenExt(
				rs.getString("tabname")
				,rs.getString("reckey")
				,rs.getInt("idd")
				,rs.getString("defvalue")
				,rs.getInt("flag1")
				,rs.getInt("flag2")
				,rs.getInt("flag3")
				,rs.getString("flag4")
				,rs.getString("flag5")
				);
	}

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		// A separate buffer leaves the shared sbSQL untouched.
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		// With INSERT OR REPLACE, SQLite replaces an existing row that conflicts on a unique or
		// primary key instead of failing the insert.
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_TABGENEXT.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_TABGENEXT.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,? ) ");
		return sbSQLMI;
	}

}
