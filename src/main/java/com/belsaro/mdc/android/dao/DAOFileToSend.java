/*
 * Maps FileToSend records to and from the file-to-send table, where a row is identified by the
 * three values idd, idgr and idq. Each method clears the inherited sbSQL buffer, builds the SQL
 * text, binds values on the statement returned by setPrepareQuery, then calls one of the inherited
 * execute methods. The execute calls take no arguments, so they act on the statement last
 * prepared, and each prepare must be followed by its own execute. The bulk path binds onto the
 * statement from getMassiveInsertOrReplaceStatement, whose SQL text comes from
 * getSqlStatementForMassiveInsertOrReplace.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.FileToSend;

import java.util.Vector;

public class DAOFileToSend extends DAO {
	
	DAOFileToSend(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_FILETOSEND);
	}
	
	/**
	 * Fetches the single row matching all three key values and casts it to FileToSend, which holds
	 * because getRecordFromResultSet builds that type.
	 */
	public FileToSend getRecord(int idd, int idgr, int idq) throws Exception {		
	    // sbSQL is shared by every method of this DAO, so it is emptied first; otherwise the new
	    // SQL would be appended to the previous statement's text.
	    sbSQL.setLength( 0 ); 
		sbSQL.append("SELECT ").append(AppDb.TABLE_FILETOSEND.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_FILETOSEND.name);
			
		sbSQL.append(" WHERE idd= ? AND idgr= ? AND idq= ? ");
		
		DAOStatement pstmt = setPrepareQuery( sbSQL.toString() ); 
			pstmt.setInt(1, idd); 
			pstmt.setInt(2, idgr); 
			pstmt.setInt(3, idq); 
		return (FileToSend) executeOneQuerySQL();
	}
	
	@Override
	public Vector getRecord() throws Exception {
	    sbSQL.setLength( 0 ); 
		sbSQL.append("SELECT ").append(AppDb.TABLE_FILETOSEND.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_FILETOSEND.name);
		
		setPrepareQuery( sbSQL.toString() ); 
		return executeQuerySQL();
	}
	
	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified)throws Exception {
		
		FileToSend rec = (FileToSend)record;
	    sbSQL.setLength( 0 ); 
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_FILETOSEND.name);
		sbSQL.append( " ( " ).append(AppDb.TABLE_FILETOSEND.columns).append( " ) " );
		
		// The six placeholders must match the count and order of TABLE_FILETOSEND.columns; the
		// bindings below assume filepath, idd, idgr, idq, filetype, modified.
		sbSQL.append(" VALUES ( ?,?,?,?,?,? ) " );
		
		DAOStatement pstmt = setPrepareQuery( sbSQL.toString() ); 
			pstmt.setString(1, rec.getFilePath()); 
			pstmt.setInt(2, rec.getIdd()); 
			pstmt.setInt(3, rec.getIdgr()); 
			pstmt.setInt(4, rec.getIdq()); 
			pstmt.setInt(5, rec.getFileType()); 
			// The flag is stored as an integer, so markAsModified true writes 1 and false writes
			// 0.
			pstmt.setInt(6, (!markAsModified)? 0 : 1 ); 
		return executeUpdateSQL(); 
	}
	
	
	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified)throws Exception {
		
		FileToSend rec = (FileToSend)record;
	    sbSQL.setLength( 0 ); 
		sbSQL.append("UPDATE ").append(AppDb.TABLE_FILETOSEND.name);
		sbSQL.append(" SET " );
		sbSQL.append(" filepath = ? " );
		sbSQL.append(",filetype = ? " ); 
		sbSQL.append(",modified = ? " );
		sbSQL.append(" WHERE " );
		sbSQL.append(" idd = ? " );
		sbSQL.append(" AND idgr = ? " );
		sbSQL.append(" AND idq = ? " );
	
		DAOStatement pstmt = setPrepareQuery( sbSQL.toString() );
			pstmt.setString(1, rec.getFilePath()); 
			pstmt.setInt(2, rec.getFileType()); 
			pstmt.setInt(3, (!markAsModified)? 0 : 1 ); 
			// Placeholders are numbered in text order, so the three key values come after the
			// three SET values, at positions 4 to 6.
			pstmt.setInt(4, rec.getIdd()); 
			pstmt.setInt(5, rec.getIdgr()); 
			pstmt.setInt(6, rec.getIdq()); 
		return executeUpdateSQL();
	}
	
	
	
	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		
		FileToSend rec = (FileToSend)record;
	    sbSQL.setLength( 0 ); 
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_FILETOSEND.name);
		sbSQL.append(" WHERE idd= ? AND idgr= ? AND idq= ? ");
			
		DAOStatement pstmt = setPrepareQuery( sbSQL.toString() );
			pstmt.setInt(1, rec.getIdd()); 
			pstmt.setInt(2, rec.getIdgr()); 
			pstmt.setInt(3, rec.getIdq()); 
		return executeUpdateSQL();
	}
	
	
	
	/**
	 * Binds the same six values in the same order as insertRecord. With INSERT OR REPLACE, a row
	 * that conflicts on a unique or primary key is replaced instead of raising an error.
	 */
	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		FileToSend rec = (FileToSend)record;
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();
			pstmt.setString(1, rec.getFilePath()); 
			pstmt.setInt(2, rec.getIdd()); 
			pstmt.setInt(3, rec.getIdgr()); 
			pstmt.setInt(4, rec.getIdq()); 
			pstmt.setInt(5, rec.getFileType()); 
			pstmt.setInt(6, (!markAsModified)? 0 : 1 );
		return executeMassiveInsertOrReplaceSQL();
	}
	

	
	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// The constructor takes idq, idgr, idd, which is the reverse of the key order used in the
		// SQL. The modified column is not read back.
		return new FileToSend(rs.getInt("idq"),rs.getInt("idgr"),rs.getInt("idd"),rs.getString("filepath"),rs.getInt("filetype"));
	}
	
	
	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
        // A separate buffer is used so that building this statement does not overwrite the shared
        // sbSQL.
        StringBuffer sbSQLMI = new StringBuffer();
        sbSQLMI.setLength(0);
        sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_FILETOSEND.name);
        sbSQLMI.append(" ( " ).append(AppDb.TABLE_FILETOSEND.columns).append( " ) " );
        sbSQLMI.append(" VALUES ( ?,?,?,?,?,? ) " );
		return sbSQLMI;
	}

	
}
