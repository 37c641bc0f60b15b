package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.Translation;

import java.util.Vector;

/**
 * Data access for the translations table. A row is identified by lang, id, idt and tipo together.
 */
public class DAOTranslation extends DAO {
	
	// ------------------------------------------------------
	// Costruttore di default
	// ------------------------------------------------------
	DAOTranslation(AppDb myApplicationDB) {
		super(myApplicationDB.getSqliteDb(), AppDb.TABLE_TRANSLATIONS);
    }
	// ------------------------------------------------------
	
	// ------------------------------------------------------
	// Restituisce una riga il cui ID è passato come parametro
	// ------------------------------------------------------
	public Translation getRecord(String lang, int id, int idt, int tipo) throws Exception {
		// Create SQL query
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TRANSLATIONS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TRANSLATIONS.name);
		sbSQL.append(" WHERE id= ? AND idt= ? AND lang= ? AND tipo= ? ");
		
		//Create preparedStatement
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		// Bind indices follow this WHERE clause (id, idt, lang, tipo), which orders the key
		// differently from update and delete.
		pstmt.setInt(1, id);
		pstmt.setInt(2, idt);
		pstmt.setString(3, lang);
		pstmt.setInt(4, tipo);
		
		//Execute query
		return (Translation) executeOneQuerySQL();
	}
	// ------------------------------------------------------


	// ------------------------------------------------------
	// Restituisce tutte le righe della tabella corrente
	// ------------------------------------------------------
	@Override
	public Vector getRecord() throws Exception {
		// Create SQL query
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TRANSLATIONS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TRANSLATIONS.name);
		
		//Create preparedStatement
		setPrepareQuery(sbSQL.toString());
		
		//Execute query
		return executeQuerySQL();
	}
	// ------------------------------------------------------

	
	// ------------------------------------------------------
	// Inserisce una riga nella tabella
	// ------------------------------------------------------
	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		// Cast to a correct object
		Translation rec = (Translation)record;
		
		// Create SQL insert
		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_TRANSLATIONS.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_TRANSLATIONS.columns).append(" ) ");
		// There are eleven placeholders, one per name in TABLE_TRANSLATIONS.columns. The bindings
		// below assume that list runs custom1..custom5, lang, translation, id, idt, tipo,
		// modified.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,? ) ");
		
		//Create preparedStatement
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		
		//Set prepared statements
		pstmt.setString(1, rec.getCustom1());
		pstmt.setString(2, rec.getCustom2());
		pstmt.setString(3, rec.getCustom3());
		pstmt.setString(4, rec.getCustom4());
		pstmt.setString(5, rec.getCustom5());
		pstmt.setString(6, rec.getLang());
		pstmt.setString(7, rec.getTranslation());
		pstmt.setInt(8, rec.getId());
		pstmt.setInt(9, rec.getIdt());
		pstmt.setInt(10, rec.getTipo());
		// The modified flag is stored as integer 1 or 0.
		pstmt.setInt(11, (markAsModified? 1 :  0));
		
		//Execute insert
		return executeUpdateSQL();
	}
	// ------------------------------------------------------


	// ------------------------------------------------------
	// Inserisce una riga nella tabella non in hot ma in fase di bulk insert
	// ------------------------------------------------------
	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		// Cast to a correct object
		Translation rec = (Translation)record;		
		
		//Get prepared statements
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();
		
		//Set prepared statements
		pstmt.setString(1, rec.getCustom1());
		// Binding order must stay identical to insertRecord, since both fill the same column list.
		// The statement comes already prepared from getMassiveInsertOrReplaceStatement, so only
		// parameters are set here.
		pstmt.setString(2, rec.getCustom2());
		pstmt.setString(3, rec.getCustom3());
		pstmt.setString(4, rec.getCustom4());
		pstmt.setString(5, rec.getCustom5());
		pstmt.setString(6, rec.getLang());
		pstmt.setString(7, rec.getTranslation());
		pstmt.setInt(8, rec.getId());
		pstmt.setInt(9, rec.getIdt());
		pstmt.setInt(10, rec.getTipo());
		pstmt.setInt(11, (markAsModified? 1 :  0));
		
		//Execute insert
		return executeMassiveInsertOrReplaceSQL();
	}
	// ------------------------------------------------------

	
	// ------------------------------------------------------
	// Effettua l'update di una riga esistente
	// ------------------------------------------------------
	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		// Cast to a correct object
		Translation rec = (Translation)record;
		
		// Create SQL update
		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_TRANSLATIONS.name);
		sbSQL.append(" SET ");
		sbSQL.append(" custom1 = ? ");
		sbSQL.append(",custom2 = ? ");
		sbSQL.append(",custom3 = ? ");
		sbSQL.append(",custom4 = ? ");
		sbSQL.append(",custom5 = ? ");
		sbSQL.append(",translation = ? ");
		// modified is rewritten on every update: 1 when markAsModified is set, otherwise 0. An
		// unflagged update therefore clears an earlier flag.
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" lang = ? ");
		sbSQL.append(" AND id = ? ");
		sbSQL.append(" AND idt = ? ");
		sbSQL.append(" AND tipo = ? ");
		
		//Create preparedStatement
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		
		//Set prepared statements
		pstmt.setString(1, rec.getCustom1());
		pstmt.setString(2, rec.getCustom2());
		pstmt.setString(3, rec.getCustom3());
		pstmt.setString(4, rec.getCustom4());
		pstmt.setString(5, rec.getCustom5());
		pstmt.setString(6, rec.getTranslation());
		pstmt.setInt(7, (markAsModified? 1 :  0));
		// Parameters 8 to 11 are the WHERE key. They are bound as lang, id, idt, tipo to match the
		// clause order, not the column order used by insert.
		pstmt.setString(8, rec.getLang());
		pstmt.setInt(9, rec.getId());
		pstmt.setInt(10, rec.getIdt());
		pstmt.setInt(11, rec.getTipo());
		
		//Execute update
		return executeUpdateSQL();
	}
	// ------------------------------------------------------
	
	
	// ------------------------------------------------------
	// Cancella una riga esistente
	// ------------------------------------------------------
	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		// Cast to a correct object
		Translation rec = (Translation)record;
		
		// Create SQL delete
		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_TRANSLATIONS.name);
		sbSQL.append(" WHERE lang= ? AND id= ? AND idt= ? AND tipo= ? ");
		
		//Create preparedStatement
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		
		//Set prepared statements
		pstmt.setString(1, rec.getLang());
		pstmt.setInt(2, rec.getId());
		pstmt.setInt(3, rec.getIdt());
		pstmt.setInt(4, rec.getTipo());
		
		//Execute update
		return executeUpdateSQL();
	}
	// ------------------------------------------------------
	
	
	// ------------------------------------------------------
	// Restituisce la query usata per il massive insert-or-replace
	// ------------------------------------------------------
	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		// This is built in its own buffer rather than the shared sbSQL, so producing it never
		// overwrites a query being assembled in sbSQL.
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		// INSERT OR REPLACE makes SQLite overwrite a row whose key already exists instead of
		// failing, so bulk loads can resend records already present.
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_TRANSLATIONS.name);
		sbSQLMI.append(" (  ").append(AppDb.TABLE_TRANSLATIONS.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,? ) ");
		return sbSQLMI;
	}
	// ------------------------------------------------------
	
	
	// ------------------------------------------------------
	// Restituisce la chiave del record
	// Questa è la chiave usata all'interno del metodo per
	// controllare la PK quando viene fatto un-massive-replace
	// ------------------------------------------------------
	protected Object getRecordKeyFromModelInterface(ModelInterface model) throws Exception {
		Translation record = (Translation) model;
		// The key is lang followed by id, idt and tipo as decimal text, separated by "|". For
		// example, lang "en", id 7, idt 12 and tipo 3 give "en|7|12|3". It uses the same four fields
		// that identify a row in getRecord, updateRecord and deleteRecord.
		return record.getLang() + "|" + String.valueOf(record.getId()) + "|" + String.valueOf(record.getIdt()) + "|" + String.valueOf(record.getTipo());
	}
	// ------------------------------------------------------
	
	
	// ------------------------------------------------------
	// Restituisce il record popolato
	// ------------------------------------------------------
	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// Argument order follows the Translation constructor. The modified column is written but
		// never read back into the model.
		return new Translation(
				rs.getString("custom1"), 
				rs.getString("custom2"),
				rs.getString("custom3"), 
				rs.getString("custom4"),
				rs.getString("custom5"),
				rs.getString("lang"),
				rs.getString("translation"),
				rs.getInt("id"),
				rs.getInt("idt"),
				rs.getInt("tipo")
				);
	}
	// ------------------------------------------------------
	
}
