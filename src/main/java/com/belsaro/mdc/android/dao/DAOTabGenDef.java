/*
 * Reads and writes lookup table definitions in one SQLite table through the DAO base class, keyed
 * by the string tabname. The query, insert, update and delete methods empty the shared sbSQL
 * buffer, prepare their SQL with setPrepareQuery, bind values by 1-based position and execute. A
 * definition carries twenty description slots, which the model exposes through getDescIdxField
 * with indexes 1 to 20 and the table stores as descval01 to descval20. Inserts write these slots,
 * seven other fields, tabname and modified, twenty-nine values in all. getRecordUsedAsCounter
 * filters on flag3, and each row read becomes a TabGenDef through getRecordFromResultSet.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.TabGenDef;

import java.util.Vector;

/**
 * Maps TabGenDef rows, the definitions of the lookup tables. A row is identified by tabname.
 */
public class DAOTabGenDef extends DAO {

	/**
	 * Package-private; hands the base class the SQLite handle and the definitions table
	 * descriptor, which supplies the table name and column list.
	 */
	DAOTabGenDef(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_TABGENDEF);
	}

	/**
	 * tabname is the only key and is bound as a string at position 1; the row is returned cast to
	 * TabGenDef.
	 */
	public TabGenDef getRecord(String tabname) throws Exception {
		// sbSQL carries the previous statement of this instance, so it is cleared before new text
		// is appended.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGENDEF.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGENDEF.name);
		sbSQL.append(" WHERE tabname= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex, tabname);

		return (TabGenDef) executeOneQuerySQL();
	}

	/**
	 * Returns the definitions of the tables whose record count is shown as counter (flag3 = 1).
	 */
	public Vector getRecordUsedAsCounter() throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGENDEF.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGENDEF.name);
		// The 1 is written into the SQL text, so nothing is bound and the handle from
		// setPrepareQuery is not kept.
		sbSQL.append(" WHERE flag3= 1 ");
		setPrepareQuery(sbSQL.toString());

		return executeQuerySQL();
	}


	/**
	 * Returns every definition; with no placeholders, the prepared handle is not needed.
	 */
	@Override
	public Vector getRecord() throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGENDEF.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGENDEF.name);
		setPrepareQuery(sbSQL.toString());

		return executeQuerySQL();
	}

	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		TabGenDef recordObj = (TabGenDef) record;

		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_TABGENDEF.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_TABGENDEF.columns).append(" ) ");
		// Twenty-nine placeholders: twenty description slots, eight other fields including
		// tabname, and modified.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		// Bound in the order of AppDb.TABLE_TABGENDEF.columns
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(1));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(2));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(3));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(4));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(5));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(6));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(7));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(8));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(9));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(10));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(11));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(12));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(13));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(14));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(15));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(16));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(17));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(18));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(19));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(20));
		// flag4 and flag5 are bound as strings and flag1 to flag3 as ints, which is how
		// getRecordFromResultSet reads them back.
		pstmt.setString(++paramIndex, recordObj.getFlag4());
		pstmt.setString(++paramIndex, recordObj.getFlag5());
		pstmt.setString(++paramIndex, recordObj.getTabDesc());
		// In the insert, tabname is the twenty-fourth value, between tabdesc and flag1; in
		// updateRecord it moves to the end as the WHERE key.
		pstmt.setString(++paramIndex, recordObj.getTabName());
		pstmt.setInt(++paramIndex, recordObj.getFlag1());
		pstmt.setInt(++paramIndex, recordObj.getFlag2());
		pstmt.setInt(++paramIndex, recordObj.getFlag3());
		pstmt.setInt(++paramIndex, recordObj.getIdxValKey());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeUpdateSQL();
	}

	/**
	 * tabname is only in the WHERE clause, so a definition cannot be renamed by an update; a
	 * tabname with no row changes nothing.
	 */
	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		TabGenDef recordObj = (TabGenDef) record;

		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_TABGENDEF.name);
		sbSQL.append(" SET ");
		sbSQL.append(" descval01 = ? ");
		sbSQL.append(",descval02 = ? ");
		sbSQL.append(",descval03 = ? ");
		sbSQL.append(",descval04 = ? ");
		sbSQL.append(",descval05 = ? ");
		sbSQL.append(",descval06 = ? ");
		sbSQL.append(",descval07 = ? ");
		sbSQL.append(",descval08 = ? ");
		sbSQL.append(",descval09 = ? ");
		sbSQL.append(",descval10 = ? ");
		sbSQL.append(",descval11 = ? ");
		sbSQL.append(",descval12 = ? ");
		sbSQL.append(",descval13 = ? ");
		sbSQL.append(",descval14 = ? ");
		sbSQL.append(",descval15 = ? ");
		sbSQL.append(",descval16 = ? ");
		sbSQL.append(",descval17 = ? ");
		sbSQL.append(",descval18 = ? ");
		sbSQL.append(",descval19 = ? ");
		sbSQL.append(",descval20 = ? ");
		sbSQL.append(",flag4 = ? ");
		sbSQL.append(",flag5 = ? ");
		sbSQL.append(",tabdesc = ? ");
		sbSQL.append(",flag1 = ? ");
		sbSQL.append(",flag2 = ? ");
		sbSQL.append(",flag3 = ? ");
		sbSQL.append(",idxvalkey = ? ");
		// Twenty-eight SET placeholders come first, so tabname binds at position 29.
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" tabname = ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(1));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(2));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(3));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(4));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(5));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(6));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(7));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(8));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(9));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(10));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(11));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(12));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(13));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(14));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(15));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(16));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(17));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(18));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(19));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(20));
		pstmt.setString(++paramIndex, recordObj.getFlag4());
		pstmt.setString(++paramIndex, recordObj.getFlag5());
		pstmt.setString(++paramIndex, recordObj.getTabDesc());
		pstmt.setInt(++paramIndex, recordObj.getFlag1());
		pstmt.setInt(++paramIndex, recordObj.getFlag2());
		pstmt.setInt(++paramIndex, recordObj.getFlag3());
		pstmt.setInt(++paramIndex, recordObj.getIdxValKey());
		// modified is rewritten on every update, so passing false resets a definition previously
		// marked 1 to 0.
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		// The key goes last, after the SET placeholders
		pstmt.setString(++paramIndex, recordObj.getTabName());
		return executeUpdateSQL();
	}

	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		TabGenDef recordObj = (TabGenDef) record;

		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_TABGENDEF.name);
		sbSQL.append(" WHERE tabname= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		// Only the tabname of the passed record selects the row to delete.
		pstmt.setString(++paramIndex, recordObj.getTabName());
		return executeUpdateSQL();
	}

	/**
	 * Fills the statement from getMassiveInsertOrReplaceStatement rather than sbSQL, binding the
	 * same twenty-nine values in the same order as insertRecord.
	 */
	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		TabGenDef recordObj = (TabGenDef) record;

		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();

		int paramIndex = 0;
		// Same order as insertRecord
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(1));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(2));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(3));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(4));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(5));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(6));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(7));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(8));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(9));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(10));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(11));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(12));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(13));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(14));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(15));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(16));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(17));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(18));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(19));
		pstmt.setString(++paramIndex, recordObj.getDescIdxField(20));
		pstmt.setString(++paramIndex, recordObj.getFlag4());
		pstmt.setString(++paramIndex, recordObj.getFlag5());
		pstmt.setString(++paramIndex, recordObj.getTabDesc());
		pstmt.setString(++paramIndex, recordObj.getTabName());
		pstmt.setInt(++paramIndex, recordObj.getFlag1());
		pstmt.setInt(++paramIndex, recordObj.getFlag2());
		pstmt.setInt(++paramIndex, recordObj.getFlag3());
		pstmt.setInt(++paramIndex, recordObj.getIdxValKey());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeMassiveInsertOrReplaceSQL();
	}

	/**
	 * Columns are read by name, so the table's column order is irrelevant here. The arguments
	 * follow the TabGenDef constructor: tabname, tabdesc, flag1 to flag3, flag4, flag5, idxvalkey,
	 * then descval01 to descval20. That order is unlike the insert binding, and modified is not
	 * read.
	 */
	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		return new TabGenDef(
				rs.getString("tabname")
				,rs.getString("tabdesc")
				,rs.getInt("flag1")
				,rs.getInt("flag2")
				,rs.getInt("flag3")
				,rs.getString("flag4")
				,rs.getString("flag5")
				,rs.getInt("idxvalkey")
				,rs.getString("descval01")
				,rs.getString("descval02")
				,rs.getString("descval03")
				,rs.getString("descval04")
				,rs.getString("descval05")
				,rs.getString("descval06")
				,rs.getString("descval07")
				,rs.getString("descval08")
				,rs.getString("descval09")
				,rs.getString("descval10")
				,rs.getString("descval11")
				,rs.getString("descval12")
				,rs.getString("descval13")
				,rs.getString("descval14")
				,rs.getString("descval15")
				,rs.getString("descval16")
				,rs.getString("descval17")
				,rs.getString("descval18")
				,rs.getString("descval19")
				,rs.getString("descval20")
				);
	}

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		// Built in a fresh buffer, so producing this text leaves whatever sbSQL holds untouched.
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		// INSERT OR REPLACE has SQLite remove a row that clashes on a unique or primary key and
		// store the new one, instead of failing.
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_TABGENDEF.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_TABGENDEF.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		return sbSQLMI;
	}

}
