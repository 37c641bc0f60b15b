/*
 * Reads and writes acquisition field rows in one SQLite table through the DAO base class. The
 * query, insert, update and delete methods build SQL in the shared sbSQL buffer, prepare it, bind
 * values by 1-based position and execute it. A row is picked by idacq and idgracq together, and
 * getAvailableTabGenAcq lists the rows of one group sorted by acqorder. Inserts write seventeen
 * values, sixteen fields plus modified, in the columns order; updates bind fifteen SET values
 * before the two keys, and rows read back become TabGenAcq objects through getRecordFromResultSet.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.TabGenAcq;

import java.util.Vector;

/**
 * Maps TabGenAcq rows, the fields acquired for a lookup record. A row is identified by idacq and idgracq (the group).
 */
public class DAOTabGenAcq extends DAO {

	/**
	 * Package-private; supplies the base class with the SQLite handle and the table descriptor
	 * whose name and column list the statements below use.
	 */
	DAOTabGenAcq(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_TABGENACQ);
	}

	/**
	 * Binds idacq at position 1 and idgracq at 2, matching the WHERE clause; getRecord(5, 2)
	 * selects the row with idacq 5 in group 2.
	 */
	public TabGenAcq getRecord(int idacq, int idgracq) throws Exception {
		// sbSQL holds the previous statement of this instance, so it is cleared before building.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGENACQ.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGENACQ.name);
		sbSQL.append(" WHERE idacq= ? AND idgracq= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setInt(++paramIndex, idacq);
		pstmt.setInt(++paramIndex, idgracq);

		return (TabGenAcq) executeOneQuerySQL();
	}

	/**
	 * Returns the fields of group idgracq in acqorder sequence.
	 */
	public Vector getAvailableTabGenAcq(int idgracq) throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGENACQ.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGENACQ.name);
		sbSQL.append(" WHERE idgracq= ? ");
		// Fields sharing an acqorder value come back in an order SQLite does not define.
		sbSQL.append(" ORDER BY acqorder");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setInt(++paramIndex, idgracq);

		return executeQuerySQL();
	}


	/**
	 * Nothing is bound, so the handle from setPrepareQuery is not kept.
	 */
	@Override
	public Vector getRecord() throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGENACQ.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGENACQ.name);
		setPrepareQuery(sbSQL.toString());

		return executeQuerySQL();
	}

	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		TabGenAcq recordObj = (TabGenAcq) record;

		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_TABGENACQ.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_TABGENACQ.columns).append(" ) ");
		// Seventeen placeholders: sixteen model values plus modified; the count has to stay equal
		// to the number of names in columns.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		// Bound in the order of AppDb.TABLE_TABGENACQ.columns
		pstmt.setString(++paramIndex, recordObj.getCustom1());
		// custom10 sits right after custom1 here, in updateRecord, in the massive path and in
		// getRecordFromResultSet, so all four must keep that same order.
		pstmt.setString(++paramIndex, recordObj.getCustom10());
		pstmt.setString(++paramIndex, recordObj.getCustom2());
		pstmt.setString(++paramIndex, recordObj.getCustom3());
		pstmt.setString(++paramIndex, recordObj.getCustom4());
		pstmt.setString(++paramIndex, recordObj.getCustom5());
		pstmt.setString(++paramIndex, recordObj.getCustom6());
		pstmt.setString(++paramIndex, recordObj.getCustom7());
		pstmt.setString(++paramIndex, recordObj.getCustom8());
		pstmt.setString(++paramIndex, recordObj.getCustom9());
		pstmt.setString(++paramIndex, recordObj.getDescrizione());
		pstmt.setInt(++paramIndex, recordObj.getAcqorder());
		pstmt.setInt(++paramIndex, recordObj.getIdacq());
		pstmt.setInt(++paramIndex, recordObj.getIdgracq());
		pstmt.setInt(++paramIndex, recordObj.getReadonly());
		pstmt.setInt(++paramIndex, recordObj.getTipo());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeUpdateSQL();
	}

	/**
	 * The keys idacq and idgracq appear only in the WHERE clause, so an update cannot move a field
	 * to another group; a key pair with no row changes nothing.
	 */
	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		TabGenAcq recordObj = (TabGenAcq) record;

		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_TABGENACQ.name);
		sbSQL.append(" SET ");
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
		sbSQL.append(",descrizione = ? ");
		sbSQL.append(",acqorder = ? ");
		sbSQL.append(",readonly = ? ");
		sbSQL.append(",tipo = ? ");
		// Fifteen SET placeholders come first, putting idacq at position 16 and idgracq at 17.
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" idacq = ? ");
		sbSQL.append(" AND idgracq = ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex, recordObj.getCustom1());
		pstmt.setString(++paramIndex, recordObj.getCustom10());
		pstmt.setString(++paramIndex, recordObj.getCustom2());
		pstmt.setString(++paramIndex, recordObj.getCustom3());
		pstmt.setString(++paramIndex, recordObj.getCustom4());
		pstmt.setString(++paramIndex, recordObj.getCustom5());
		pstmt.setString(++paramIndex, recordObj.getCustom6());
		pstmt.setString(++paramIndex, recordObj.getCustom7());
		pstmt.setString(++paramIndex, recordObj.getCustom8());
		pstmt.setString(++paramIndex, recordObj.getCustom9());
		pstmt.setString(++paramIndex, recordObj.getDescrizione());
		pstmt.setInt(++paramIndex, recordObj.getAcqorder());
		pstmt.setInt(++paramIndex, recordObj.getReadonly());
		pstmt.setInt(++paramIndex, recordObj.getTipo());
		// modified is rewritten on every update, so passing false clears an earlier mark of 1.
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		// The key goes last, after the SET placeholders
		pstmt.setInt(++paramIndex, recordObj.getIdacq());
		pstmt.setInt(++paramIndex, recordObj.getIdgracq());
		return executeUpdateSQL();
	}

	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		TabGenAcq recordObj = (TabGenAcq) record;

		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_TABGENACQ.name);
		sbSQL.append(" WHERE idacq= ? AND idgracq= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		// Both keys are bound in WHERE order; the remaining fields of the record play no part in
		// the delete.
		pstmt.setInt(++paramIndex, recordObj.getIdacq());
		pstmt.setInt(++paramIndex, recordObj.getIdgracq());
		return executeUpdateSQL();
	}

	/**
	 * Fills the statement returned by getMassiveInsertOrReplaceStatement rather than sbSQL,
	 * binding the same seventeen values in the insertRecord order.
	 */
	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		TabGenAcq recordObj = (TabGenAcq) record;

		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();

		int paramIndex = 0;
		// Same order as insertRecord
		pstmt.setString(++paramIndex, recordObj.getCustom1());
		pstmt.setString(++paramIndex, recordObj.getCustom10());
		pstmt.setString(++paramIndex, recordObj.getCustom2());
		pstmt.setString(++paramIndex, recordObj.getCustom3());
		pstmt.setString(++paramIndex, recordObj.getCustom4());
		pstmt.setString(++paramIndex, recordObj.getCustom5());
		pstmt.setString(++paramIndex, recordObj.getCustom6());
		pstmt.setString(++paramIndex, recordObj.getCustom7());
		pstmt.setString(++paramIndex, recordObj.getCustom8());
		pstmt.setString(++paramIndex, recordObj.getCustom9());
		pstmt.setString(++paramIndex, recordObj.getDescrizione());
		pstmt.setInt(++paramIndex, recordObj.getAcqorder());
		pstmt.setInt(++paramIndex, recordObj.getIdacq());
		pstmt.setInt(++paramIndex, recordObj.getIdgracq());
		pstmt.setInt(++paramIndex, recordObj.getReadonly());
		pstmt.setInt(++paramIndex, recordObj.getTipo());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeMassiveInsertOrReplaceSQL();
	}

	/**
	 * Columns are read by name, so their order in the table does not matter, but the arguments
	 * follow the TabGenAcq constructor, which here matches the insert binding order without
	 * modified.
	 */
	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		return new TabGenAcq(
				rs.getString("custom1")
				,rs.getString("custom10")
				,rs.getString("custom2")
				,rs.getString("custom3")
				,rs.getString("custom4")
				,rs.getString("custom5")
				,rs.getString("custom6")
				,rs.getString("custom7")
				,rs.getString("custom8")
				,rs.getString("custom9")
				,rs.getString("descrizione")
				,rs.getInt("acqorder")
				,rs.getInt("idacq")
				,rs.getInt("idgracq")
				,rs.getInt("readonly")
				,rs.getInt("tipo")
				);
	}

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		// INSERT OR REPLACE lets SQLite drop a row that conflicts on a unique or primary key and
		// store the new one, rather than failing the insert.
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_TABGENACQ.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_TABGENACQ.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		return sbSQLMI;
	}

}
