/*
 * Persists ParamTable entries, identified by the pair paramcategory and paramname, in the
 * parameter table. Each entry holds five string fields, a value string, three long fields and two
 * double fields, plus a modified flag. Each method clears the shared sbSQL buffer, prepares the
 * SQL, binds values in placeholder order and runs an inherited execute call on the prepared
 * statement. Besides the per-entry operations, the DAO can delete a whole category in one call and
 * exposes a string key formed from the category and name.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.ParamTable;

import java.util.Vector;

public class DAOParamTable extends DAO {
	
	DAOParamTable(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_PARAMTABLE);
	}

	
	/**
	 * Both strings must match exactly; the single row is cast to ParamTable, which holds because
	 * getRecordFromResultSet builds that type.
	 */
	public ParamTable getRecord(String paramcategory, String paramname) throws Exception {
	    sbSQL.setLength( 0 ); 
		sbSQL.append("SELECT ").append(AppDb.TABLE_PARAMTABLE.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_PARAMTABLE.name);
		sbSQL.append(" WHERE paramcategory= ? AND paramname= ? ");
		
		DAOStatement pstmt = setPrepareQuery( sbSQL.toString() );
			pstmt.setString(1, paramcategory);
			pstmt.setString(2, paramname);
		return (ParamTable) executeOneQuerySQL();
	}
	
	
	@Override
	public Vector getRecord() throws Exception {
	    sbSQL.setLength( 0 ); 
		sbSQL.append("SELECT ").append(AppDb.TABLE_PARAMTABLE.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_PARAMTABLE.name);
		
		setPrepareQuery( sbSQL.toString() ); 
		return executeQuerySQL();
	}
	
	
	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		ParamTable rec = (ParamTable)record;
	    sbSQL.setLength( 0 ); 
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_PARAMTABLE.name);
		sbSQL.append( " ( " ).append(AppDb.TABLE_PARAMTABLE.columns).append( " ) " );
		
		// There are fourteen placeholders in this order: custom1 to custom5, paramcategory,
		// paramname, paramvalue, custom6 to custom8 as longs, custom10 then custom9 as doubles,
		// and modified. This relies on TABLE_PARAMTABLE.columns listing the columns in that order.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,? ) " ); 
		
		DAOStatement pstmt = setPrepareQuery( sbSQL.toString() ); 
			pstmt.setString(1,  rec.getCustom1()); 
			pstmt.setString(2,  rec.getCustom2()); 
			pstmt.setString(3,  rec.getCustom3()); 
			pstmt.setString(4,  rec.getCustom4()); 
			pstmt.setString(5,  rec.getCustom5()); 
			pstmt.setString(6,  rec.getParamcategory()); 
			pstmt.setString(7,  rec.getParamname()); 
			pstmt.setString(8,  rec.getParamvalue()); 
			pstmt.setLong(9,    rec.getCustom6());
			pstmt.setLong(10,   rec.getCustom7());
			pstmt.setLong(11,   rec.getCustom8());
			// custom10 is bound at position 12, before custom9 at position 13. The bulk path uses
			// the same order, so swapping these two lines in only one place would write each value
			// into the other column.
			pstmt.setDouble(12, rec.getCustom10());
			pstmt.setDouble(13, rec.getCustom9());
			// markAsModified true is stored as 1 and false as 0.
			pstmt.setInt(14, (!markAsModified)? 0 : 1 );
		return executeUpdateSQL(); 
	}


	/**
	 * Uses the same fourteen bindings as insertRecord on the reusable bulk statement; a row that
	 * conflicts on its key is replaced.
	 */
	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		ParamTable rec = (ParamTable)record;
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement(); 
			pstmt.setString(1,  rec.getCustom1()); 
			pstmt.setString(2,  rec.getCustom2()); 
			pstmt.setString(3,  rec.getCustom3()); 
			pstmt.setString(4,  rec.getCustom4()); 
			pstmt.setString(5,  rec.getCustom5()); 
			pstmt.setString(6,  rec.getParamcategory()); 
			pstmt.setString(7,  rec.getParamname()); 
			pstmt.setString(8,  rec.getParamvalue()); 
			pstmt.setLong(9,    rec.getCustom6());
			pstmt.setLong(10,   rec.getCustom7());
			pstmt.setLong(11,   rec.getCustom8());
			pstmt.setDouble(12, rec.getCustom10());
			pstmt.setDouble(13, rec.getCustom9());
			pstmt.setInt(14, (!markAsModified)? 0 : 1 );
		return executeMassiveInsertOrReplaceSQL();
	}

	
	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {	
		ParamTable rec = (ParamTable)record;
	    sbSQL.setLength( 0 ); 
		sbSQL.append("UPDATE ").append(AppDb.TABLE_PARAMTABLE.name);
		sbSQL.append(" SET " );
		sbSQL.append(" custom1 = ? " );
		sbSQL.append(",custom2 = ? " );
		sbSQL.append(",custom3 = ? " ); 
		sbSQL.append(",custom4 = ? " );
		sbSQL.append(",custom5 = ? " ); 
		// paramcategory and paramname are not in the SET list, only in the WHERE clause, so an
		// update cannot rename an entry. Moving an entry to a new key takes a delete followed by
		// an insert.
		sbSQL.append(",paramvalue = ? " ); 
		sbSQL.append(",custom6 = ? " ); 
		sbSQL.append(",custom7 = ? " ); 
		sbSQL.append(",custom8 = ? " );
		sbSQL.append(",custom10 = ? " );
		sbSQL.append(",custom9 = ? " );
		sbSQL.append(",modified = ? " ); 
		sbSQL.append(" WHERE " );
		sbSQL.append(" paramcategory = ? " );
		sbSQL.append(" AND paramname = ? ");
		
		DAOStatement pstmt = setPrepareQuery( sbSQL.toString() );
			pstmt.setString(1,  rec.getCustom1()); 
			pstmt.setString(2,  rec.getCustom2()); 
			pstmt.setString(3,  rec.getCustom3()); 
			pstmt.setString(4,  rec.getCustom4()); 
			pstmt.setString(5,  rec.getCustom5());
			pstmt.setString(6,  rec.getParamvalue()); 
			pstmt.setLong(7,    rec.getCustom6()); 
			pstmt.setLong(8,    rec.getCustom7());
			pstmt.setLong(9,    rec.getCustom8());
			pstmt.setDouble(10, rec.getCustom10());
			pstmt.setDouble(11, rec.getCustom9());
			pstmt.setInt(12, (!markAsModified)? 0 : 1 ); 
			// The two key values are bound at positions 13 and 14, after the twelve SET values, to
			// match their place in the SQL text.
			pstmt.setString(13, rec.getParamcategory()); 
			pstmt.setString(14, rec.getParamname());
		return executeUpdateSQL();
	}
	
	
	@Override
	public int deleteRecord(ModelInterface record) throws Exception {	
		ParamTable rec = (ParamTable)record;
	    sbSQL.setLength( 0 ); 
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_PARAMTABLE.name);
		sbSQL.append(" WHERE paramcategory= ? AND paramname= ? ");
		
		DAOStatement pstmt = setPrepareQuery( sbSQL.toString() );
			pstmt.setString(1, rec.getParamcategory()); 
			pstmt.setString(2, rec.getParamname()); 
		return executeUpdateSQL();
	}
	
	
	/**
	 * Removes every row in the given category, whatever its paramname, and returns what
	 * executeUpdateSQL reports.
	 */
	public int deleteRecord(String paramCategory) throws Exception {	
	    sbSQL.setLength( 0 ); 
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_PARAMTABLE.name);
		sbSQL.append(" WHERE paramcategory= ? ");
		setPrepareQuery( sbSQL.toString() ).setString(1, paramCategory);
		return executeUpdateSQL();
	}
	

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
        StringBuffer sbSQLMI = new StringBuffer();
        sbSQLMI.setLength(0);
        sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_PARAMTABLE.name);
        // Uses its own buffer so it does not overwrite the shared sbSQL.
        sbSQLMI.append(" (  " ).append(AppDb.TABLE_PARAMTABLE.columns).append( " ) " );
        sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,? ) " );
		return sbSQLMI;
	}
	
	
	/**
	 * Joins category and name with no separator. For example, category "ab" with name "c" gives
	 * "abc", the same key as category "a" with name "bc". Under Java string concatenation, a null
	 * part becomes the text "null".
	 */
	protected Object getRecordKeyFromModelInterface(ModelInterface model) throws Exception {
		ParamTable record = (ParamTable)model;
		return record.getParamcategory() + record.getParamname();
	}
	
	
	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// Columns are read by name, so here the swapped custom10 and custom9 order in the column
		// list does not matter. The modified column is not read back.
		return new ParamTable(rs.getString("custom1"),
								rs.getString("custom2"),
								rs.getString("custom3"),
								rs.getString("custom4"),
								rs.getString("custom5"),
								rs.getString("paramcategory"),
								rs.getString("paramname"),
								rs.getString("paramvalue"),
								rs.getLong("custom6"),
								rs.getLong("custom7"),
								rs.getLong("custom8"),
								rs.getDouble("custom10"),
								rs.getDouble("custom9"));
	}

}
