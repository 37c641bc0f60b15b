/*
 * Reads and writes TabGenFirstSegment rows in AppDb.TABLE_TABGEN_FIRST_SEGMENT, where every column
 * carries the s1_ prefix. Each method resets the inherited sbSQL buffer, builds its SQL, prepares
 * it with setPrepareQuery and binds the placeholders by position with a counter starting at 1. The
 * key is the three strings s1_tabname, s1_reckey and s1_rectype. It sits in the WHERE clause of
 * the lookup, the update and the delete, and it never appears in an update's SET list.
 * insertRecord and massiveInsertOrReplaceRecord bind the same fifteen values in the same order,
 * and getRecordFromResultSet turns a result row back into a TabGenFirstSegment.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.TabGenFirstSegment;

import java.util.Vector;

/**
 * Maps TabGenFirstSegment rows. A row is identified by s1_tabname, s1_reckey and s1_rectype.
 */
public class DAOTabGenFirstSegment extends DAO {

	/**
	 * Package-private; it binds the DAO to the app's SQLite database and the first-segment table
	 * definition.
	 */
	DAOTabGenFirstSegment(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_TABGEN_FIRST_SEGMENT);
	}

	/**
	 * All three key parts are strings here, unlike TabGenExt, where idd is an int.
	 */
	public TabGenFirstSegment getRecord(String tabname, String reckey, String rectype) throws Exception {
		// Emptying the shared buffer first keeps this SQL from being appended to the text of the
		// previous call.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.name);
		sbSQL.append(" WHERE s1_tabname= ? AND s1_reckey= ? AND s1_rectype= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex, tabname);
		pstmt.setString(++paramIndex, reckey);
		pstmt.setString(++paramIndex, rectype);

		return (TabGenFirstSegment) executeOneQuerySQL();
	}


	@Override
	public Vector getRecord() throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.name);
		// Every row is read with no filter, so nothing is bound and the returned statement is not
		// kept.
		setPrepareQuery(sbSQL.toString());

		return executeQuerySQL();
	}

	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		// The cast throws ClassCastException if another model type is passed in.
		TabGenFirstSegment recordObj = (TabGenFirstSegment) record;

		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.columns).append(" ) ");
		// Fifteen placeholders: the three key columns, s1_isupdated, the ten value columns and
		// s1_modified. The binds below must match that count.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		// Bound in the order of AppDb.TABLE_TABGEN_FIRST_SEGMENT.columns
		pstmt.setString(++paramIndex, recordObj.getReckey());
		pstmt.setString(++paramIndex, recordObj.getRectype());
		pstmt.setString(++paramIndex, recordObj.getTabname());
		// s1_isupdated comes from the record itself, while s1_modified is set only from
		// markAsModified; they are separate columns.
		pstmt.setInt(++paramIndex, recordObj.getIsUpdated());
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
		// The final placeholder, s1_modified, gets 1 when markAsModified is true and 0 otherwise.
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeUpdateSQL();
	}

	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		TabGenFirstSegment recordObj = (TabGenFirstSegment) record;

		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.name);
		sbSQL.append(" SET ");
		// Every non-key column is rewritten from the record, so a partly filled record overwrites
		// the stored values with what it holds.
		sbSQL.append(" s1_isupdated = ? ");
		sbSQL.append(",s1_val01 = ? ");
		sbSQL.append(",s1_val02 = ? ");
		sbSQL.append(",s1_val03 = ? ");
		sbSQL.append(",s1_val04 = ? ");
		sbSQL.append(",s1_val05 = ? ");
		sbSQL.append(",s1_val06 = ? ");
		sbSQL.append(",s1_val07 = ? ");
		sbSQL.append(",s1_val08 = ? ");
		sbSQL.append(",s1_val09 = ? ");
		sbSQL.append(",s1_val10 = ? ");
		sbSQL.append(",s1_modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" s1_tabname = ? ");
		sbSQL.append(" AND s1_reckey = ? ");
		sbSQL.append(" AND s1_rectype = ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setInt(++paramIndex, recordObj.getIsUpdated());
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
		// Placeholder 12 is s1_modified; placeholders 13 to 15 are the key, in the WHERE order
		// tabname, reckey, rectype.
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		// The key goes last, after the SET placeholders
		pstmt.setString(++paramIndex, recordObj.getTabname());
		pstmt.setString(++paramIndex, recordObj.getReckey());
		pstmt.setString(++paramIndex, recordObj.getRectype());
		return executeUpdateSQL();
	}

	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		TabGenFirstSegment recordObj = (TabGenFirstSegment) record;

		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.name);
		// Deletes by the full three-part key; the record's value fields are not used.
		sbSQL.append(" WHERE s1_tabname= ? AND s1_reckey= ? AND s1_rectype= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex, recordObj.getTabname());
		pstmt.setString(++paramIndex, recordObj.getReckey());
		pstmt.setString(++paramIndex, recordObj.getRectype());
		return executeUpdateSQL();
	}

	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		TabGenFirstSegment recordObj = (TabGenFirstSegment) record;

		// Nothing is built in sbSQL here; the statement comes from the base DAO and only its
		// fifteen values are bound, in insertRecord order.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();

		int paramIndex = 0;
		// Same order as insertRecord
		pstmt.setString(++paramIndex, recordObj.getReckey());
		pstmt.setString(++paramIndex, recordObj.getRectype());
		pstmt.setString(++paramIndex, recordObj.getTabname());
		pstmt.setInt(++paramIndex, recordObj.getIsUpdated());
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
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeMassiveInsertOrReplaceSQL();
	}

	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// The constructor takes reckey, rectype and tabname in that order, which differs from the
		// WHERE order tabname, reckey, rectype used by the queries. Columns are read by name, so
		// the SELECT order is irrelevant.
		return new TabGenFirstSegment(
				rs.getString("s1_reckey")
				,rs.getString("s1_rectype")
				,rs.getString("s1_tabname")
				,rs.getInt("s1_isupdated")
				,rs.getString("s1_val01")
				,rs.getString("s1_val02")
				,rs.getString("s1_val03")
				,rs.getString("s1_val04")
				,rs.getString("s1_val05")
				,rs.getString("s1_val06")
				,rs.getString("s1_val07")
				,rs.getString("s1_val08")
				,rs.getString("s1_val09")
				,rs.getString("s1_val10")
				);
	}

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		// A fresh buffer is built so the shared sbSQL is not touched.
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		// INSERT OR REPLACE makes SQLite replace a row that conflicts on a unique or primary key
		// rather than reject the insert.
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		return sbSQLMI;
	}

}
