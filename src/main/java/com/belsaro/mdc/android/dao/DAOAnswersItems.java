/*
 * Maps answer items between AnswerItem objects and their SQLite table, where a row is identified
 * by the pair idi and idri. Each method empties the inherited sbSQL buffer, builds one statement,
 * prepares it with setPrepareQuery, binds values by 1-based position and then runs an inherited
 * execute helper. Writes also store a modified flag of 1 or 0 taken from markAsModified, which
 * getRecordFromResultSet never reads back. Insert and bulk insert-or-replace name every column
 * through the table's columns string, so their bind order must follow that string's column order.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.AnswerItem;

import java.util.Vector;

public class DAOAnswersItems extends DAO {

	/**
	 * Package-private, so instances are created by code in this package; ties the DAO to the app's
	 * SQLite handle and the answer-item table descriptor.
	 */
	DAOAnswersItems(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_ANSWERSITEMS );
	}

	/**
	 * Looks up the single item matching both idi and idri, bound in that order, and casts the
	 * result of executeOneQuerySQL to AnswerItem.
	 */
	protected AnswerItem getRecord(int idi, int idri) throws Exception {  

		AnswerItem record = null;
		// sbSQL is shared by every method of this DAO, so it is emptied first; otherwise the new
		// SQL would be appended to the previous statement.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append( AppDb.TABLE_ANSWERSITEMS.columns);
		sbSQL.append(" FROM  ").append( AppDb.TABLE_ANSWERSITEMS.name);  
		sbSQL.append(" WHERE idi= ? AND idri= ? ");  
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setInt(++paramIndex , idi);
		pstmt.setInt(++paramIndex , idri);

		record = (AnswerItem) executeOneQuerySQL();

		return record;
	}


	/**
	 * Returns every row in no guaranteed order, since the query has no WHERE or ORDER BY and so
	 * nothing to bind.
	 */
	@Override
	protected Vector getRecord() throws Exception  {    
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append( AppDb.TABLE_ANSWERSITEMS.columns);
		sbSQL.append(" FROM  ").append( AppDb.TABLE_ANSWERSITEMS.name);      
		setPrepareQuery(sbSQL.toString());

		return executeQuerySQL();
	}


	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception  {

		AnswerItem recordObj = (AnswerItem) record;

		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append( AppDb.TABLE_ANSWERSITEMS.name);  
		sbSQL.append(" ( ").append( AppDb.TABLE_ANSWERSITEMS.columns).append(" ) ");      
		// Six placeholders, filled below with description, varreturn, idi, idri, itemorder and the
		// modified flag in that order.
		sbSQL.append(" VALUES ( ?,?,?,?,?,? ) ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex , recordObj.getDesc());
		pstmt.setString(++paramIndex , recordObj.getVarreturn());
		pstmt.setInt(++paramIndex , recordObj.getIdi());
		pstmt.setInt(++paramIndex , recordObj.getIdri());
		pstmt.setInt(++paramIndex , recordObj.getItemorder());
		pstmt.setInt(++paramIndex , (markAsModified ? 1 : 0));
		return executeUpdateSQL();
	}


	/**
	 * Rewrites description, varreturn, itemorder and modified of the row matching idi and idri;
	 * the key columns themselves are never changed here.
	 */
	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception  {

		AnswerItem recordObj = (AnswerItem) record;

		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append( AppDb.TABLE_ANSWERSITEMS.name);  
		sbSQL.append(" SET ");				
		sbSQL.append(" descrizione = ? ");
		sbSQL.append(",varreturn = ? ");
		sbSQL.append(",itemorder = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");				       
		sbSQL.append(" idi = ? ");
		sbSQL.append(" AND idri = ? ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;

		pstmt.setString(++paramIndex , recordObj.getDesc());
		pstmt.setString(++paramIndex , recordObj.getVarreturn());
		pstmt.setInt(++paramIndex , recordObj.getItemorder());
		pstmt.setInt(++paramIndex , (markAsModified ? 1 : 0));

		// The key values come last because their placeholders sit in the WHERE clause after the
		// four SET placeholders.
		pstmt.setInt(++paramIndex , recordObj.getIdi());
		pstmt.setInt(++paramIndex , recordObj.getIdri());
		return executeUpdateSQL();
	}



	@Override
	public int deleteRecord(ModelInterface record) throws Exception  {

		AnswerItem recordObj = (AnswerItem) record;

		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append( AppDb.TABLE_ANSWERSITEMS.name);  
		sbSQL.append(" WHERE idi= ? AND idri= ? ");    

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setInt(++paramIndex , recordObj.getIdi());
		pstmt.setInt(++paramIndex , recordObj.getIdri());
		return executeUpdateSQL();
	}



	/**
	 * Binds the same six values as insertRecord, in the same order; under SQLite INSERT OR REPLACE
	 * a row clashing on a unique key is replaced instead of raising an error.
	 */
	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception  {

		AnswerItem recordObj = (AnswerItem) record;

		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();

		int paramIndex = 0;
		pstmt.setString(++paramIndex , recordObj.getDesc());
		pstmt.setString(++paramIndex , recordObj.getVarreturn());
		pstmt.setInt(++paramIndex , recordObj.getIdi());
		pstmt.setInt(++paramIndex , recordObj.getIdri());
		pstmt.setInt(++paramIndex , recordObj.getItemorder());
		pstmt.setInt(++paramIndex , (markAsModified ? 1 : 0));

		return executeMassiveInsertOrReplaceSQL();
	}



	/**
	 * Restituisce un vettore contenente le AnswerItem di una domanda passata come parametro
	 * @param idri
	 */
	protected Vector getAvailableAnswerItems(int idri)throws Exception {     
		// Example: idri 7 yields the items of that question for every idi, sorted by itemorder
		// ascending.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append( AppDb.TABLE_ANSWERSITEMS.columns);
		sbSQL.append(" FROM  ").append( AppDb.TABLE_ANSWERSITEMS.name);
		sbSQL.append(" WHERE idri= ? ");
		sbSQL.append(" ORDER BY itemorder");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setInt(++paramIndex , idri);

		return executeQuerySQL();
	}


	/**
	 * Columns are read by name, so their order in the result does not matter, but the constructor
	 * arguments must keep this order.
	 */
	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		AnswerItem recordObj =  new AnswerItem(
				rs.getString("descrizione")
				,rs.getString("varreturn")
				,rs.getInt("idi")
				,rs.getInt("idri")
				,rs.getInt("itemorder")
				);
		return recordObj;
	}	
	
	
	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		// Uses its own StringBuffer rather than sbSQL, so building this statement leaves the
		// shared buffer untouched.
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ").append( AppDb.TABLE_ANSWERSITEMS.name);  
		sbSQLMI.append(" ( ").append( AppDb.TABLE_ANSWERSITEMS.columns).append(" ) ");      
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,? ) ");
		return sbSQLMI;
	}
	
}
