package com.belsaro.android.lib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public abstract class DAO{
	
	private static final boolean DEBUG = true;
	private static final String LOG_TAG = "MDC_LIB_DAO";
	
	/***********************************************************
	 ** Attributi Privati
	 **********************************************************/
	
	private ModelInterface	modelInterface			= null;		// Pointer to model object
	private Calendar		calendar				= Calendar.getInstance();
	private DAOStatement	pstmt					= null;
	private DAOStatement	pstmtMI					= null;
	
	private SQLiteDatabase	db				= null;		// Database a cui si riferisce il DAO
	private DAOTableDesc		table			= null;		// Descrittore della tabella
	private long				lTimeStamp		= 0;		// Timestamp correlato alla fase di sincronizzazione
	private int				param_count		= 0;		// Conteggio del numero di parametri da inserire nella query
	
	/***********************************************************
	 ** Attributi Protetti
	 **********************************************************/
	protected StringBuffer		sbSQL			= null;		// Buffer che rappresenta la stringa SQL
	
	private static long stt = 0;
	private static long sttt = 0;
	
	/***********************************************************
	 ** Costruttori 
	 **********************************************************/
	protected DAO(SQLiteDatabase db, DAOTableDesc table) {
		
		String sSQLMI;
		Log.println("DB : " + db);
		// Inizializzo variabili
		this.db		= db;
		this.table	= table;
		
		sbSQL       = new StringBuffer("");
				
		// Ricavo timestamp corrente
		lTimeStamp = pTimeStamp();
		
		// Creo statement per inserimento massivo
		sSQLMI  = getSqlStatementForMassiveInsertOrReplace().toString();
		// The SQL comes from an abstract method called inside this constructor, before any
		// subclass fields are initialized, so the override must not depend on them.
		pstmtMI = DAOStatement.prepareStatement(sSQLMI);
	}
	
	/***********************************************************
	 ** Metodi Protetti
	 **********************************************************/
    
    /**
     * Esegue una query sul database e restituisce un DAOResultset con il risultato della query
     */
	protected DAOResultset executeRawQuery() throws Exception{
		Cursor					cr;
		DAOResultset			rs;
		
		// Esecuzione query sul database
	    cr = db.rawQuery(pstmt.getQuery(), pstmt.getParams());
	    
	    // Avvolgo il risultato della query in un DAOResultset
	    rs = new DAOResultset(cr);
	    
	    return rs;
	}
	
	
	protected ModelInterface executeOneQuerySQL() throws Exception{
		return executeOneQuerySQL(true);
	}
	/**
	 * Esegue query singola e ritorna il modelInterface interessato
	 */
	protected ModelInterface executeOneQuerySQL(boolean trace) throws Exception{
		Cursor						cr;
		DAOResultset				rs;

		if(trace){
			Log.println(pstmt.toString());
		}
		// Esecuzione query sul database
	    cr = db.rawQuery(pstmt.getQuery(), pstmt.getParams());
	    
	    // Avvolgo il risultato della query in un DAOResultset
	    rs = new DAOResultset(cr);
	    
        // Reset first so that a query with no rows returns null instead of the record from an
        // earlier call.
        modelInterface = null;
	    // Only the first row is read; any further rows are ignored.
	    try {
	    if (rs.first()){
	    	modelInterface = getRecordFromResultSet(rs);
		}
	    } finally {
		
	    // Chiudo result set
	    rs.close(); 
	    }
	    
	    return modelInterface;
	}
	protected Vector executeQuerySQL() throws Exception{
		return executeQuerySQL(true);
	}
	/**
	 * Esegue una query sul database e ritorna un vettore di oggetti che sono stati trovati
	 */
	protected Vector executeQuerySQL(boolean trace) throws Exception{
		Vector						vRet = new Vector();
		Cursor						cr;
		DAOResultset				rs;
		stt = System.currentTimeMillis();
		if(trace){
			Log.println(pstmt.toString());
		}
		// Esecuzione query sul database
	    cr = db.rawQuery(pstmt.getQuery(), pstmt.getParams());
	    
	    // Avvolgo il risultato della query in un DAOResultset
	    rs = new DAOResultset(cr);
		if(DEBUG)Log.println("Query time : " + (System.currentTimeMillis() - stt));
		stt = System.currentTimeMillis();
	    // Scorro records
	    try {
	    while (rs.next()){
	    	modelInterface = getRecordFromResultSet(rs);
			// Rows for which the subclass returns null are left out, so the vector can be shorter
			// than the result.
			if(modelInterface != null){
				vRet.addElement(modelInterface);
			}
		}
		if(DEBUG)Log.println("Creating obj vector time : " + (System.currentTimeMillis() - stt));
	    } finally {
		
	    // Chiudo result set
	    rs.close(); 
	    }
	    
	    return vRet;
	}
	protected int executeUpdateSQL() throws Exception{
		return executeUpdateSQL(true);
	}
	/**
	 * Esegue una statement di update sul database
	 */
	protected int executeUpdateSQL(boolean trace) throws Exception{

		if(trace){
			Log.println(pstmt.toString());
		}
		
		// Esecuzione della query statement sul database
		db.execSQL(pstmt.getQuery(), pstmt.getParams());
		// Always returns 0 whatever the statement changed.
		return 0;
	}

	protected int executeMassiveInsertOrReplaceSQL() throws Exception{
		// Unlike the other shorthand methods, this one has tracing off by default.
		return executeMassiveInsertOrReplaceSQL(false);
	}
	protected int executeMassiveInsertOrReplaceSQL(boolean trace) throws Exception{

		if(trace){
			Log.println(pstmtMI.toString());
		}
		
		// Esecuzione della query statement sul database
		db.execSQL(pstmtMI.getQuery(), pstmtMI.getParams());

		return 0;
	}	
	
	/**
	 * Prepara una statement da passare al database
	 */
	protected DAOStatement setPrepareQuery(String sql) throws Exception{
		
		// Reset dello stringbuffer contenente la query
		sbSQL.setLength(0);
		
		// Creo query statement
		sbSQL.append(sql);
		
		// Chiudo precedente statement
		if(pstmt != null){
			// Only one prepared statement is kept per instance, so an earlier statement returned
			// by this method must not be used after the next call.
			pstmt.close();
			pstmt = null;
		}
		
		// Inizializzo statement
		pstmt = DAOStatement.prepareStatement(sql);
		
		return pstmt;
	}
	

	protected DAOStatement getMassiveInsertOrReplaceStatement(){
		return pstmtMI;
	}	
	
	/***********************************************************
	 ** Metodi Pubblici
	 **********************************************************/
	public Vector getModifiedRecord(){
		
		Vector vRet = new Vector();
		
		// Errors are logged rather than thrown, so a failure looks the same as having no modified
		// records.
		try {
			
			// Inizializzo query
			sbSQL.setLength(0);
			// table.columns is inserted as-is, so it must already be a valid column list.
			sbSQL.append("SELECT ").append(table.columns);
			sbSQL.append(" FROM  ").append(table.name);
			sbSQL.append(" WHERE modified = 1");
			
			// Imposto una prepared statment
			setPrepareQuery(sbSQL.toString());
	
			// Eseguo la query
			vRet = executeQuerySQL();			
			
		} catch (Exception E) {
			Log.printException("DAO.getModifiedRecord()", E);
		}
		
		return vRet;
	}
	
	public int getRecordCount(){
		
		int iRet = 0;
		
		try {
			
			// Inizializzo query
			sbSQL.setLength(0);
			sbSQL.append("SELECT COUNT(*) AS nreccount");
			sbSQL.append(" FROM  ").append(table.name);

			// Prepara la query statement
			DAOStatement countStmt = DAOStatement.prepareStatement(sbSQL.toString());

			// Esecuzione query sul database
		    Cursor cr = db.rawQuery(countStmt.getQuery(), countStmt.getParams());
		    
		    // Avvolgo il risultato della query in un DAOResultset
		    DAOResultset rs = new DAOResultset(cr);		    
			
		    // Scorro records
		    while (rs.next()){
		    	// COUNT(*) yields a single row, so the loop assigns once; on any error the method
		    	// returns 0.
		    	iRet = rs.getInt("nreccount");
		    }
		   	
		    // Chiudo resultset
		    rs.close();
		    
		    // Chiudo la query statement
		    countStmt.close();
		    
		} catch (Exception E) {
			Log.printException("DAO.getRecordCount", E);
		}
		
		return iRet;
	}
	
	/**
	 * Delete All Records
	 */
	public void deleteAll()throws Exception{
		
		try {
			
			// Inizializzo query
			sbSQL.setLength(0);
			sbSQL.append("DELETE");

			sbSQL.append(" FROM  ").append(table.name);
			
			// Imposto una prepared statment
			setPrepareQuery(sbSQL.toString());
			
			// Eseguo la query
			executeUpdateSQL();
		
		} catch (Exception E) {			
			// Unlike the other public methods, failures here reach the caller.
			throw (E);		
		}
	}
	
	public void close(){
		if(pstmt != null){
			// Close errors are ignored so that the second statement is still closed.
			try {pstmt.close();}catch (Exception e) {}
		}
		
		if(pstmtMI != null){
			try {pstmtMI.close();}catch (Exception e) {}
		}
	}

	/***********************************************************
	 ** Metodi Abstract
	 **********************************************************/	
    abstract public int updateRecord(ModelInterface record, boolean setModified) throws Exception;
    abstract public int insertRecord(ModelInterface record, boolean setModified) throws Exception;
    abstract public int massiveInsertOrReplaceRecord(ModelInterface record, boolean setModified)throws Exception;
    abstract public int deleteRecord(ModelInterface record) throws Exception;
    abstract protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception;
    abstract protected Vector getRecord()throws Exception;
	abstract protected StringBuffer getSqlStatementForMassiveInsertOrReplace();

	/***********************************************************
	 ** Metodi Private
	 **********************************************************/   
    private long pTimeStamp(){
    			
			int iAnno    = 0;
			int iMese    = 0;
			int iGiorno  = 0;
			int iHh      = 0;
			int iMm      = 0;
			int iSs      = 0;			
			StringBuffer sSButil = null;
			
			calendar.setTime(new Date());
			
			sSButil = new StringBuffer();
			
			// Recupero anno
			iAnno = calendar.get(Calendar.YEAR);
			
			// Recupero mese
			iMese = calendar.get(Calendar.MONTH) + 1;
			
			// Recupero giorno
			iGiorno = calendar.get(Calendar.DAY_OF_MONTH);
			
			// Recupero Hh
			iHh = calendar.get(Calendar.HOUR_OF_DAY);
			
			// Recupero Mm
			iMm = calendar.get(Calendar.MINUTE);
			
			// Recupero Ss
			iSs = calendar.get(Calendar.SECOND);
			
			sSButil.append(iAnno);
			sSButil.append((iMese < 10 ? "0" + iMese: "" + iMese));
			sSButil.append((iGiorno < 10 ? "0" + iGiorno: "" + iGiorno));
			sSButil.append((iHh < 10 ? "0" + iHh: "" + iHh));
			sSButil.append((iMm < 10 ? "0" + iMm: "" + iMm));
			sSButil.append((iSs < 10 ? "0" + iSs: "" + iSs));
				
			return(Long.parseLong(sSButil.toString()));
		}   
}
