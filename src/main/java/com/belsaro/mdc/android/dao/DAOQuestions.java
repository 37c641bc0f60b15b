/*
 * Reads and writes question rows in one SQLite table through the DAO base class, with a build,
 * bind and execute sequence on the shared sbSQL buffer in the query, insert, update and delete
 * methods. A row is picked by the pair idq and idd, and where each key goes depends on the WHERE
 * clause: getRecord binds idd first, while updateRecord and deleteRecord bind idq first. Inserts
 * write nineteen values, eighteen fields plus modified, in the columns order.
 * getQuestionsOfQuestionnaire returns the rows of one questionnaire sorted by qorder, and every
 * row read becomes a Question through getRecordFromResultSet.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.Question;

import java.util.Vector;

/**
 * Maps Question rows. A row is identified by idq and idd.
 */
public class DAOQuestions extends DAO {

	/**
	 * Package-private; gives the base class the SQLite handle and the questions table descriptor
	 * used for every table name and column list below.
	 */
	DAOQuestions(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_QUESTIONS);
	}

	/**
	 * Parameters are bound in the WHERE order idd then idq: getRecord(3, 7) puts idd 3 at position
	 * 1 and idq 7 at position 2. Both are needed because one idq can own several rows, as
	 * getQuestionsOfQuestionnaire shows.
	 */
	public Question getRecord(int idd, int idq) throws Exception {
		// sbSQL is reused by the methods on this instance, so it is emptied before each new
		// statement.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONS.name);
		sbSQL.append(" WHERE idd= ? AND idq= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setInt(++paramIndex, idd);
		pstmt.setInt(++paramIndex, idq);

		return (Question) executeOneQuerySQL();
	}

	/**
	 * Returns the questions of questionnaire idq in qorder sequence.
	 */
	public Vector getQuestionsOfQuestionnaire(int idq) throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONS.name);
		sbSQL.append(" WHERE idq= ? ");
		// Rows with equal qorder come back in an order SQLite does not define.
		sbSQL.append(" ORDER BY qorder");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setInt(++paramIndex, idq);

		return executeQuerySQL();
	}


	/**
	 * Nothing is bound, so the handle from setPrepareQuery is dropped and executeQuerySQL runs the
	 * bare SELECT.
	 */
	@Override
	public Vector getRecord() throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONS.name);
		setPrepareQuery(sbSQL.toString());

		return executeQuerySQL();
	}

	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		Question recordObj = (Question) record;

		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_QUESTIONS.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_QUESTIONS.columns).append(" ) ");
		// Nineteen placeholders: eighteen model values plus modified; adding a column means
		// changing this count, the binding below, the update and the massive statement together.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		// Bound in the order of AppDb.TABLE_QUESTIONS.columns
		pstmt.setString(++paramIndex, recordObj.getAzione());
		pstmt.setString(++paramIndex, recordObj.getAzioneelse());
		pstmt.setString(++paramIndex, recordObj.getAzioneelsep1());
		pstmt.setString(++paramIndex, recordObj.getAzioneelsep2());
		pstmt.setString(++paramIndex, recordObj.getAzionep1());
		pstmt.setString(++paramIndex, recordObj.getAzionep2());
		pstmt.setString(++paramIndex, recordObj.getCondizione());
		pstmt.setString(++paramIndex, recordObj.getCondizionep1());
		pstmt.setString(++paramIndex, recordObj.getCondizionep2());
		pstmt.setString(++paramIndex, recordObj.getCondizioneval());
		// The model's desc is stored in the descrizione column.
		pstmt.setString(++paramIndex, recordObj.getDesc());
		pstmt.setString(++paramIndex, recordObj.getValdef());
		pstmt.setInt(++paramIndex, recordObj.getIdd());
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		pstmt.setInt(++paramIndex, recordObj.getIdri());
		pstmt.setInt(++paramIndex, recordObj.getQorder());
		pstmt.setInt(++paramIndex, recordObj.getRequired());
		pstmt.setInt(++paramIndex, recordObj.getTipo());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeUpdateSQL();
	}

	/**
	 * idq and idd appear only in the WHERE clause, so an update cannot move a question to another
	 * key; a pair with no row changes nothing.
	 */
	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		Question recordObj = (Question) record;

		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_QUESTIONS.name);
		sbSQL.append(" SET ");
		sbSQL.append(" azione = ? ");
		sbSQL.append(",azioneelse = ? ");
		sbSQL.append(",azioneelsep1 = ? ");
		sbSQL.append(",azioneelsep2 = ? ");
		sbSQL.append(",azionep1 = ? ");
		sbSQL.append(",azionep2 = ? ");
		sbSQL.append(",condizione = ? ");
		sbSQL.append(",condizionep1 = ? ");
		sbSQL.append(",condizionep2 = ? ");
		sbSQL.append(",condizioneval = ? ");
		sbSQL.append(",descrizione = ? ");
		sbSQL.append(",valdef = ? ");
		sbSQL.append(",idri = ? ");
		sbSQL.append(",qorder = ? ");
		sbSQL.append(",required = ? ");
		sbSQL.append(",tipo = ? ");
		// Seventeen SET placeholders come first, so idq binds at position 18 and idd at 19.
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" idq = ? ");
		sbSQL.append(" AND idd = ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex, recordObj.getAzione());
		pstmt.setString(++paramIndex, recordObj.getAzioneelse());
		pstmt.setString(++paramIndex, recordObj.getAzioneelsep1());
		pstmt.setString(++paramIndex, recordObj.getAzioneelsep2());
		pstmt.setString(++paramIndex, recordObj.getAzionep1());
		pstmt.setString(++paramIndex, recordObj.getAzionep2());
		pstmt.setString(++paramIndex, recordObj.getCondizione());
		pstmt.setString(++paramIndex, recordObj.getCondizionep1());
		pstmt.setString(++paramIndex, recordObj.getCondizionep2());
		pstmt.setString(++paramIndex, recordObj.getCondizioneval());
		pstmt.setString(++paramIndex, recordObj.getDesc());
		pstmt.setString(++paramIndex, recordObj.getValdef());
		pstmt.setInt(++paramIndex, recordObj.getIdri());
		pstmt.setInt(++paramIndex, recordObj.getQorder());
		pstmt.setInt(++paramIndex, recordObj.getRequired());
		pstmt.setInt(++paramIndex, recordObj.getTipo());
		// modified is rewritten on every update, so passing false resets a row previously marked 1
		// to 0.
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		// The key goes last, after the SET placeholders
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		pstmt.setInt(++paramIndex, recordObj.getIdd());
		return executeUpdateSQL();
	}

	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		Question recordObj = (Question) record;

		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_QUESTIONS.name);
		sbSQL.append(" WHERE idq= ? AND idd= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		// Bound as idq then idd to follow this WHERE clause, which lists them the other way round
		// from getRecord.
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		pstmt.setInt(++paramIndex, recordObj.getIdd());
		return executeUpdateSQL();
	}

	/**
	 * Fills the statement from getMassiveInsertOrReplaceStatement rather than sbSQL, binding the
	 * same nineteen values in the same order as insertRecord.
	 */
	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		Question recordObj = (Question) record;

		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();

		int paramIndex = 0;
		// Same order as insertRecord
		pstmt.setString(++paramIndex, recordObj.getAzione());
		pstmt.setString(++paramIndex, recordObj.getAzioneelse());
		pstmt.setString(++paramIndex, recordObj.getAzioneelsep1());
		pstmt.setString(++paramIndex, recordObj.getAzioneelsep2());
		pstmt.setString(++paramIndex, recordObj.getAzionep1());
		pstmt.setString(++paramIndex, recordObj.getAzionep2());
		pstmt.setString(++paramIndex, recordObj.getCondizione());
		pstmt.setString(++paramIndex, recordObj.getCondizionep1());
		pstmt.setString(++paramIndex, recordObj.getCondizionep2());
		pstmt.setString(++paramIndex, recordObj.getCondizioneval());
		pstmt.setString(++paramIndex, recordObj.getDesc());
		pstmt.setString(++paramIndex, recordObj.getValdef());
		pstmt.setInt(++paramIndex, recordObj.getIdd());
		pstmt.setInt(++paramIndex, recordObj.getIdq());
		pstmt.setInt(++paramIndex, recordObj.getIdri());
		pstmt.setInt(++paramIndex, recordObj.getQorder());
		pstmt.setInt(++paramIndex, recordObj.getRequired());
		pstmt.setInt(++paramIndex, recordObj.getTipo());
		pstmt.setInt(++paramIndex, (markAsModified ? 1 : 0));
		return executeMassiveInsertOrReplaceSQL();
	}

	/**
	 * Columns are read by name, so the table's column order does not matter here. The arguments,
	 * however, must follow the Question constructor, which starts with idq, idd and descrizione
	 * and differs from the insert binding order; modified is not read.
	 */
	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		return new Question(
				rs.getInt("idq")
				,rs.getInt("idd")
				,rs.getString("descrizione")
				,rs.getInt("tipo")
				,rs.getInt("idri")
				,rs.getInt("qorder")
				,rs.getString("valdef")
				,rs.getInt("required")
				,rs.getString("condizioneval")
				,rs.getString("condizione")
				,rs.getString("condizionep1")
				,rs.getString("condizionep2")
				,rs.getString("azione")
				,rs.getString("azioneelse")
				,rs.getString("azionep1")
				,rs.getString("azionep2")
				,rs.getString("azioneelsep1")
				,rs.getString("azioneelsep2")
				);
	}

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		// With INSERT OR REPLACE, SQLite removes a row that clashes on a unique or primary key and
		// stores the new one, instead of the insert failing.
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_QUESTIONS.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_QUESTIONS.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		return sbSQLMI;
	}

}
