/*
 * Reads and writes calendar events in SQLite, keyed by the string eventkey, and answers day-based
 * queries over them. Each method empties the shared sbSQL buffer, builds one statement, prepares
 * it, binds values by 1-based position and runs an inherited execute helper. Insert, bulk
 * insert-or-replace and update all bind the same 24 event fields plus a modified flag, so a new
 * column needs matching changes to the columns string, the placeholder lists, the three bind
 * sequences and getRecordFromResultSet. The day queries turn a yyyyMMdd string into a
 * midnight-to-midnight window in the default time zone and return events that overlap it and are
 * not flagged deleted.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.CalendarEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class DAOCalendarEvents extends DAO {

	/**
	 * Package-private constructor binding this DAO to the app's SQLite handle and the
	 * calendar-event table descriptor.
	 */
	DAOCalendarEvents(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_CALENDAREVENTS );
	}

	
	/**
	 * Fetches one event by eventkey; the same key selects the row in updateRecord and deleteRecord
	 * and is what getRecordKeyFromModelInterface returns.
	 */
	public CalendarEvent getRecord(String eventkey) throws Exception {   
		// The buffer is shared across methods, so it is cleared before building; skipping this
		// would prefix the previous statement.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append( AppDb.TABLE_CALENDAREVENTS.columns);
		sbSQL.append(" FROM  ").append( AppDb.TABLE_CALENDAREVENTS.name);  
		sbSQL.append(" WHERE eventkey= ? ");  
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex , eventkey);

		return (CalendarEvent) executeOneQuerySQL();
	}


	/**
	 * Returns all rows, including those whose deleted flag is set, because no filter is applied.
	 */
	@Override
	public Vector getRecord() throws Exception  {    
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append( AppDb.TABLE_CALENDAREVENTS.columns);
		sbSQL.append(" FROM  ").append( AppDb.TABLE_CALENDAREVENTS.name);      
		setPrepareQuery(sbSQL.toString());

		return executeQuerySQL();
	}


	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception  {

		CalendarEvent recordObj = (CalendarEvent) record;

		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append( AppDb.TABLE_CALENDAREVENTS.name);  
		sbSQL.append(" ( ").append( AppDb.TABLE_CALENDAREVENTS.columns).append(" ) ");      
		// 25 placeholders: 16 string fields, 8 integer fields and the modified flag, matching the
		// binds below and the order of the columns string.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex , recordObj.getColor());
		pstmt.setString(++paramIndex , recordObj.getCustom1());
		pstmt.setString(++paramIndex , recordObj.getCustom2());
		pstmt.setString(++paramIndex , recordObj.getCustom3());
		pstmt.setString(++paramIndex , recordObj.getCustom4());
		pstmt.setString(++paramIndex , recordObj.getCustom5());
		pstmt.setString(++paramIndex , recordObj.getDescription());
		// The millis values are stored as strings; these are the columns the day queries compare
		// against.
		pstmt.setString(++paramIndex , recordObj.getEndmillis());
		pstmt.setString(++paramIndex , recordObj.getEventkey());
		// idi is written as a string through getIdisString, and getRecordFromResultSet reads it
		// back with getString.
		pstmt.setString(++paramIndex , recordObj.getIdisString());
		pstmt.setString(++paramIndex , recordObj.getReckey());
		pstmt.setString(++paramIndex , recordObj.getSourcereckey());
		pstmt.setString(++paramIndex , recordObj.getSourcetabname());
		pstmt.setString(++paramIndex , recordObj.getStartmillis());
		pstmt.setString(++paramIndex , recordObj.getTabname());
		pstmt.setString(++paramIndex , recordObj.getTitle());
		pstmt.setInt(++paramIndex , recordObj.getDeleted());
		pstmt.setInt(++paramIndex , recordObj.getFlag1());
		pstmt.setInt(++paramIndex , recordObj.getFlag2());
		pstmt.setInt(++paramIndex , recordObj.getFlag3());
		pstmt.setInt(++paramIndex , recordObj.getIdd());
		pstmt.setInt(++paramIndex , recordObj.getIdq());
		pstmt.setInt(++paramIndex , recordObj.getIdri());
		pstmt.setInt(++paramIndex , recordObj.getProgressivo());
		pstmt.setInt(++paramIndex , (markAsModified ? 1 : 0));
		return executeUpdateSQL();
	}



	/**
	 * Same 25 values in the same order as insertRecord; with INSERT OR REPLACE an existing row
	 * that clashes on a unique key is replaced rather than causing an error.
	 */
	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception  {

		CalendarEvent recordObj = (CalendarEvent) record;

		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();

		int paramIndex = 0;
		pstmt.setString(++paramIndex , recordObj.getColor());
		pstmt.setString(++paramIndex , recordObj.getCustom1());
		pstmt.setString(++paramIndex , recordObj.getCustom2());
		pstmt.setString(++paramIndex , recordObj.getCustom3());
		pstmt.setString(++paramIndex , recordObj.getCustom4());
		pstmt.setString(++paramIndex , recordObj.getCustom5());
		pstmt.setString(++paramIndex , recordObj.getDescription());
		pstmt.setString(++paramIndex , recordObj.getEndmillis());
		pstmt.setString(++paramIndex , recordObj.getEventkey());
		pstmt.setString(++paramIndex , recordObj.getIdisString());
		pstmt.setString(++paramIndex , recordObj.getReckey());
		pstmt.setString(++paramIndex , recordObj.getSourcereckey());
		pstmt.setString(++paramIndex , recordObj.getSourcetabname());
		pstmt.setString(++paramIndex , recordObj.getStartmillis());
		pstmt.setString(++paramIndex , recordObj.getTabname());
		pstmt.setString(++paramIndex , recordObj.getTitle());
		pstmt.setInt(++paramIndex , recordObj.getDeleted());
		pstmt.setInt(++paramIndex , recordObj.getFlag1());
		pstmt.setInt(++paramIndex , recordObj.getFlag2());
		pstmt.setInt(++paramIndex , recordObj.getFlag3());
		pstmt.setInt(++paramIndex , recordObj.getIdd());
		pstmt.setInt(++paramIndex , recordObj.getIdq());
		pstmt.setInt(++paramIndex , recordObj.getIdri());
		pstmt.setInt(++paramIndex , recordObj.getProgressivo());
		pstmt.setInt(++paramIndex , (markAsModified ? 1 : 0));

		return executeMassiveInsertOrReplaceSQL();
	}



	/**
	 * Rewrites every column except eventkey for the row with that key, including deleted and
	 * modified; eventkey itself cannot change through this method.
	 */
	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception  {

		CalendarEvent recordObj = (CalendarEvent) record;

		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append( AppDb.TABLE_CALENDAREVENTS.name);  
		sbSQL.append(" SET ");				
		sbSQL.append(" color = ? ");
		sbSQL.append(",custom1 = ? ");
		sbSQL.append(",custom2 = ? ");
		sbSQL.append(",custom3 = ? ");
		sbSQL.append(",custom4 = ? ");
		sbSQL.append(",custom5 = ? ");
		sbSQL.append(",description = ? ");
		sbSQL.append(",endmillis = ? ");
		sbSQL.append(",idi = ? ");
		sbSQL.append(",reckey = ? ");
		sbSQL.append(",sourcereckey = ? ");
		sbSQL.append(",sourcetabname = ? ");
		sbSQL.append(",startmillis = ? ");
		sbSQL.append(",tabname = ? ");
		sbSQL.append(",title = ? ");
		sbSQL.append(",deleted = ? ");
		sbSQL.append(",flag1 = ? ");
		sbSQL.append(",flag2 = ? ");
		sbSQL.append(",flag3 = ? ");
		sbSQL.append(",idd = ? ");
		sbSQL.append(",idq = ? ");
		sbSQL.append(",idri = ? ");
		sbSQL.append(",progressivo = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");				       
		sbSQL.append(" eventkey = ? ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;

		pstmt.setString(++paramIndex , recordObj.getColor());
		pstmt.setString(++paramIndex , recordObj.getCustom1());
		pstmt.setString(++paramIndex , recordObj.getCustom2());
		pstmt.setString(++paramIndex , recordObj.getCustom3());
		pstmt.setString(++paramIndex , recordObj.getCustom4());
		pstmt.setString(++paramIndex , recordObj.getCustom5());
		pstmt.setString(++paramIndex , recordObj.getDescription());
		pstmt.setString(++paramIndex , recordObj.getEndmillis());
		pstmt.setString(++paramIndex , recordObj.getIdisString());
		pstmt.setString(++paramIndex , recordObj.getReckey());
		pstmt.setString(++paramIndex , recordObj.getSourcereckey());
		pstmt.setString(++paramIndex , recordObj.getSourcetabname());
		pstmt.setString(++paramIndex , recordObj.getStartmillis());
		pstmt.setString(++paramIndex , recordObj.getTabname());
		pstmt.setString(++paramIndex , recordObj.getTitle());
		pstmt.setInt(++paramIndex , recordObj.getDeleted());
		pstmt.setInt(++paramIndex , recordObj.getFlag1());
		pstmt.setInt(++paramIndex , recordObj.getFlag2());
		pstmt.setInt(++paramIndex , recordObj.getFlag3());
		pstmt.setInt(++paramIndex , recordObj.getIdd());
		pstmt.setInt(++paramIndex , recordObj.getIdq());
		pstmt.setInt(++paramIndex , recordObj.getIdri());
		pstmt.setInt(++paramIndex , recordObj.getProgressivo());
		pstmt.setInt(++paramIndex , (markAsModified ? 1 : 0));

		// eventkey is bound last because its placeholder is in the WHERE clause, after the 24 SET
		// placeholders.
		pstmt.setString(++paramIndex , recordObj.getEventkey());
		return executeUpdateSQL();
	}



	/**
	 * Removes the row outright, unlike setting deleted, which only hides the event from the day
	 * queries.
	 */
	@Override
	public int deleteRecord(ModelInterface record) throws Exception  {

		CalendarEvent recordObj = (CalendarEvent) record;

		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append( AppDb.TABLE_CALENDAREVENTS.name);  
		sbSQL.append(" WHERE eventkey= ? ");    

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setString(++paramIndex , recordObj.getEventkey());
		return executeUpdateSQL();
	}


	/**
	 * Builds the bulk statement in a fresh buffer so it does not overwrite whatever sbSQL
	 * currently holds.
	 */
	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ").append( AppDb.TABLE_CALENDAREVENTS.name);
		sbSQLMI.append(" (  ").append( AppDb.TABLE_CALENDAREVENTS.columns).append(" ) ");      
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		return sbSQLMI;
	}


	/**
	 * Exposes eventkey as the record's key, the same value every WHERE clause in this class
	 * matches on.
	 */
	protected Object getRecordKeyFromModelInterface(ModelInterface model) throws Exception {
		CalendarEvent record = (CalendarEvent) model;
		return record.getEventkey();
	}
	
	
	
	/**
	 * Columns are read by name; the modified column is not read, so the model never carries that
	 * flag.
	 */
	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		CalendarEvent recordObj =  new CalendarEvent(
				rs.getString("color")
				,rs.getString("custom1")
				,rs.getString("custom2")
				,rs.getString("custom3")
				,rs.getString("custom4")
				,rs.getString("custom5")
				,rs.getString("description")
				,rs.getString("endmillis")
				,rs.getString("eventkey")
				,rs.getString("idi")
				,rs.getString("reckey")
				,rs.getString("sourcereckey")
				,rs.getString("sourcetabname")
				,rs.getString("startmillis")
				,rs.getString("tabname")
				,rs.getString("title")
				,rs.getInt("deleted")
				,rs.getInt("flag1")
				,rs.getInt("flag2")
				,rs.getInt("flag3")
				,rs.getInt("idd")
				,rs.getInt("idq")
				,rs.getInt("idri")
				,rs.getInt("progressivo")

				);
		return recordObj;
	}


	/**
	 * Restituisce un Vector di oggetti CalendarEvent relativi al giorno passato come parametro
	 * @param yyyyMMdd
	 */
	public Vector getRecordOfDay(String yyyyMMdd) throws Exception {
		// parse throws for input it cannot read, and the exception leaves the method before any
		// SQL is built.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		// start is midnight of the given day; end is one calendar day later via add, so across a
		// daylight-saving change the window spans 23 or 25 hours rather than 24.
		Calendar start = Calendar.getInstance();
		start.setTime(sdf.parse(yyyyMMdd));   			
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(start.getTimeInMillis());
		end.add(Calendar.DATE, 1);
		// Logs both bounds using the default pattern of SimpleDateFormat for the default locale.
		Log.println("START = " + new SimpleDateFormat().format(start.getTime()));
		Log.println("END = " + new SimpleDateFormat().format(end.getTime()));


		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append( AppDb.TABLE_CALENDAREVENTS.columns);
		sbSQL.append(" FROM  ").append( AppDb.TABLE_CALENDAREVENTS.name);
		// Overlap test with inclusive bounds: for window start S and end E, an event from one hour
		// before S to one hour after S matches, and so does one ending exactly at S, since
		// startmillis <= E and endmillis >= S both hold.
		sbSQL.append(" WHERE (startmillis <= ?) AND (endmillis >= ?) AND deleted= ? ");        
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());


		int paramIndex = 0; 
		// The window's end goes into the startmillis placeholder and its start into endmillis; the
		// trailing comments name the columns, not the bounds.
		pstmt.setString(++paramIndex, Long.toString(end.getTimeInMillis()) ); // StartMillis
		pstmt.setString(++paramIndex, Long.toString(start.getTimeInMillis()) ); // EndMillis
		// 0 keeps only events whose deleted flag is clear.
		pstmt.setInt(++paramIndex, 0);

		return executeQuerySQL();
	}



	/**
	 * Recupera gli impegni di una certa giornata, filtrati per idq e idd
	 * @param yyyyMMdd
	 * @param idq
	 * @param idd
	 */
	public Vector getRecordOfDay(String yyyyMMdd, int idq, int idd) throws Exception {
		// Same day window and overlap test as the one-argument overload, with idq and idd added as
		// exact-match filters before the deleted check.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		Calendar start = Calendar.getInstance();
		start.setTime(sdf.parse(yyyyMMdd));   			
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(start.getTimeInMillis());
		end.add(Calendar.DATE, 1);
		Log.println("START = " + new SimpleDateFormat().format(start.getTime()));
		Log.println("END = " + new SimpleDateFormat().format(end.getTime()));


		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append( AppDb.TABLE_CALENDAREVENTS.columns);
		sbSQL.append(" FROM  ").append( AppDb.TABLE_CALENDAREVENTS.name);

		sbSQL.append(" WHERE (startmillis <= ?) AND (endmillis >= ?) AND idq = ? AND idd = ? AND deleted = ? ");		

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());


		int paramIndex = 0; 
		// Bind order end, start, idq, idd, 0 mirrors the placeholder order in the WHERE clause.
		pstmt.setString(++paramIndex, Long.toString(end.getTimeInMillis()) ); // StartMillis
		pstmt.setString(++paramIndex, Long.toString(start.getTimeInMillis()) ); // EndMillis
		pstmt.setInt(++paramIndex, idq); // IdQ
		pstmt.setInt(++paramIndex, idd); // IdD
		pstmt.setInt(++paramIndex, 0);

		return executeQuerySQL();
	}	


	/**
	 * Has no WHERE clause, so every row, deleted or not, gets the given modified value; the return
	 * is whatever executeUpdateSQL reports.
	 */
	public int setAllModified(int modified) throws Exception { 
		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append( AppDb.TABLE_CALENDAREVENTS.name);  
		sbSQL.append(" SET modified = ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		int paramIndex = 0;
		pstmt.setInt(++paramIndex , modified);
		return executeUpdateSQL();
	}	

}
