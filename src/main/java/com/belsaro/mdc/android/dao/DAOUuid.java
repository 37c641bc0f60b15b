package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.Uuid;

import java.util.Calendar;
import java.util.Vector;

/**
 * Keeps one counter row per uidname and turns it into date-prefixed ids in getNext.
 */
public class DAOUuid extends DAO {
	
	public static final String UUID_NAME_QUESTIONNAIRESDRAFTS = "questionnairesdrafts";
	public static final String UUID_NAME_ANSWERSGROUP = "answersgroup";
	
	// ------------------------------------------------------
	// Costruttore di default
	// ------------------------------------------------------
	DAOUuid(AppDb myApplicationDB) {
		super(myApplicationDB.getSqliteDb(), AppDb.TABLE_UID);
    }
	// ------------------------------------------------------
	
	// ------------------------------------------------------
	// Restituisce la riga il cui uidname è passato come parametro
	// ------------------------------------------------------
	public Uuid getRecord(String uidname) throws Exception {
		// Create SQL query
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_UID.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_UID.name);
		sbSQL.append(" WHERE uidname= ? ");
		
		//Create preparedStatement
		DAOStatement sqls = setPrepareQuery(sbSQL.toString());
		
		//Set prepared statements
		sqls.setString(1, uidname);
		
		//Execute query
		return (Uuid) executeOneQuerySQL();
	}
	// ------------------------------------------------------


	// ------------------------------------------------------
	// Restituisce tutte le righe della tabella corrente
	// ------------------------------------------------------
	@Override
	public Vector getRecord() throws Exception {
		// Create SQL query
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_UID.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_UID.name);
		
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
		Uuid rec = (Uuid)record;
		
		// Create SQL insert
		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_UID.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_UID.columns).append(" ) ");
		sbSQL.append(" VALUES ( ?,?,? ) ");
		
		//Create preparedStatement
		DAOStatement sqls = setPrepareQuery(sbSQL.toString());
		
		//Set prepared statements
		sqls.setString(1, rec.getUidName());
		sqls.setInt(2, rec.getUid());
		sqls.setInt(3, (markAsModified? 1 :  0));
		
		//Execute insert
		return executeUpdateSQL();
	}
	// ------------------------------------------------------


	// ------------------------------------------------------
	// Effettua l'update di una riga esistente
	// ------------------------------------------------------
	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		// Cast to a correct object
		Uuid rec = (Uuid)record;
		
		// Create SQL update
		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_UID.name);
		sbSQL.append(" SET ");
		sbSQL.append(" uid = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" uidname = ? ");
		
		//Create preparedStatement
		DAOStatement sqls = setPrepareQuery(sbSQL.toString());
		
		//Set prepared statements
		sqls.setInt(1, rec.getUid());
		sqls.setInt(2, (markAsModified? 1 :  0));
		sqls.setString(3, rec.getUidName());
		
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
		Uuid rec = (Uuid)record;
		
		// Create SQL delete
		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_UID.name);
		sbSQL.append(" WHERE uidname= ? ");
		
		//Create preparedStatement
		DAOStatement sqls = setPrepareQuery(sbSQL.toString());
		
		//Set prepared statements
		sqls.setString(1, rec.getUidName());
		
		//Execute update
		return executeUpdateSQL();
	}
	// ------------------------------------------------------
	
	
	// ------------------------------------------------------
	// Inserisce una riga nella tabella non in hot ma in fase di bulk insert
	// ------------------------------------------------------
	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		// Cast to a correct object
		Uuid rec = (Uuid)record;		
		
		//Get prepared statements
		DAOStatement sqls = getMassiveInsertOrReplaceStatement();
		
		//Set prepared statements
		sqls.setString(1, rec.getUidName());
		sqls.setInt(2, rec.getUid());
		sqls.setInt(3, (markAsModified? 1 :  0));
		
		//Execute insert
		return executeMassiveInsertOrReplaceSQL();
	}
	// ------------------------------------------------------


	// ------------------------------------------------------
	// Genera il prossimo uid per il name passato come parametro
	// Nota: il prefisso dell'uid dipende dalla data corrente
	// (ultima cifra dell'anno, mese e giorno)
	// ------------------------------------------------------
	public int getNext(String uidName) {
		// Se è la prima volta, inserisco la riga sull'entità che richiede
		// un Uid
		int currentId = 0;
		
		try {
			Uuid uidTmp = getRecord(uidName);
			
			if (uidTmp != null) {
				// Uid presente nel db, lo leggo e lo incremento
				currentId = uidTmp.getUid() + 1;
				// The stored counter becomes currentId, but at 999 it is reset to 0 while 999 is
				// still returned. Suffixes therefore cycle 1..999 independently of the date, so
				// one name yields at most 999 distinct values per day.
				uidTmp.setUid(currentId);
				// Il contatore riparte da zero dopo 999
				if (currentId == 999) uidTmp.setUid(0);
				
				// Update sul db
				updateRecord(uidTmp, false);
			}
			
			// Se l'id è zero allora si tratta della primissima volta 
			// che si richiede un Uid per questo uidName.
			// Quindi inserisco il "NextUid" per l'uidName richiesto
			if (currentId == 0) {
				// Reached only when no row exists yet for uidName: the counter starts at 1 and a
				// new row is inserted. After the wrap, a stored 0 reaches 1 through the update
				// above instead.
				currentId = 1;
				Uuid uidTmp1 = new Uuid(uidName, currentId);
				insertRecord(uidTmp1, false);
			}			
		} 
		
		catch (Exception e) {
			// Failures are logged and rethrown unchecked, so no id is returned whose counter
			// was not read and stored.
			Log.printException("DAOUuid.getNext", e);
			throw new RuntimeException(e);
		}

		Calendar cal = Calendar.getInstance();
		int iY = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1.
		int iM = cal.get(Calendar.MONTH) + 1;
		int iD = cal.get(Calendar.DAY_OF_MONTH);
		String sY = String.valueOf(iY);
		// Keeps only the last digit of the year; this assumes a four-digit year.
		sY = sY.substring(3);
		String sM = String.valueOf(iM);
		if(iM < 10)	sM = "0" + iM;
		String sD = String.valueOf(iD); 
		if(iD < 10)	sD = "0" + iD;
		String sUidPrefx = sY + sM + sD;

		String sUidSuffx = String.valueOf(currentId); 
		// Pads the counter to three digits: 7 becomes "007" and 42 becomes "042".
		if(currentId < 10)	sUidSuffx = "00" + currentId;
		else if(currentId < 100)	sUidSuffx = "0" + currentId;

		// The result is prefix plus three-digit suffix as one int. For example, a year ending in
		// 5, month 3, day 7 and counter 42 give "50307" + "042" = 50307042. A year ending in 0
		// loses its leading zero in parseInt, so the digit count varies. The largest possible
		// value, 91231999, fits in an int.
		return Integer.parseInt(sUidPrefx+sUidSuffx);
	}
	// ------------------------------------------------------
	
	
	// ------------------------------------------------------
	// Restituisce il record popolato
	// ------------------------------------------------------
	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// The modified column is not read back into Uuid.
		return new Uuid(
				rs.getString("uidname"), 
				rs.getInt("uid")
				);
	}
	// ------------------------------------------------------
	
	
	// ------------------------------------------------------
	// Restituisce la query usata per il massive insert-or-replace
	// ------------------------------------------------------
	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		// Uses its own buffer so the shared sbSQL is left intact.
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_UID.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_UID.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,? ) ");
		return sbSQLMI;
	}
	// ------------------------------------------------------
	
}
