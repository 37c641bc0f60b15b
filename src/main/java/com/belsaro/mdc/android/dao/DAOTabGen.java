/*
 * Reads and writes rows of the generic lookup table AppDb.TABLE_TABGEN. Each row is keyed by
 * tabname and reckey and holds twenty string values plus a modified flag. Every query method first
 * clears the inherited sbSQL buffer, builds its SQL there and binds parameters through
 * setPrepareQuery. It then runs through executeQuerySQL, executeOneQuerySQL, executeRawQuery or
 * executeUpdateSQL. Row-returning queries turn each result row into a TabGen through
 * getRecordFromResultSet. The joined "*" queries also carry the TABGEN_FIRST_SEGMENT columns, and
 * these get attached to the TabGen as a TabGenFirstSegment.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenFirstSegment;

import java.util.Vector;

public class DAOTabGen extends DAO  {

	/**
	 * Package-private: binds this DAO to the app's SQLite handle and the TABGEN table definition.
	 */
	DAOTabGen(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_TABGEN);
	}
	
	/**
	 * Returns every row belonging to one logical table, matched exactly on tabname, as a Vector of
	 * TabGen built by getRecordFromResultSet.
	 */
	public Vector getRecord(String tabname) throws Exception {

		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGEN.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGEN.name);
		sbSQL.append(" WHERE tabname = ? ");
		
		setPrepareQuery(sbSQL.toString())
				.setString(1, tabname);

		// Esecuzione query
		return executeQuerySQL();

	}

	/**
	 * Looks up a single row by its full key (tabname plus reckey) and casts the one returned model
	 * to TabGen.
	 */
	public TabGen getRecord(String tabname, String reckey) throws Exception {

		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGEN.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGEN.name);
		sbSQL.append(" WHERE tabname = ? AND reckey = ? ");
		
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1,tabname);
		pstmt.setString(2,reckey);
		
		// Esecuzione query
		return (TabGen) executeOneQuerySQL();

	}
	
	/**
	 * Same key lookup, but it also pulls in the first-segment row of the requested rectype, so the
	 * returned TabGen can carry a TabGenFirstSegment.
	 */
	public TabGen getRecord(String tabname, String reckey, String firstSegmentRecType) throws Exception {

		sbSQL.setLength(0);
		// "*" instead of the column list is what brings back the s1_ columns;
		// getRecordFromResultSet detects the join by counting those extra columns.
		sbSQL.append("SELECT ").append("*");
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGEN.name);
		sbSQL.append(" LEFT OUTER JOIN ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.name);
		// The rectype test sits in the ON clause rather than WHERE, so a tabgen row with no
		// matching segment is still returned. Unqualified tabname and reckey in WHERE stay
		// unambiguous because the segment columns are all prefixed s1_.
		sbSQL.append(" ON (tabgen.tabname=tabgens1.s1_tabname AND tabgen.reckey=tabgens1.s1_reckey AND tabgens1.s1_rectype=?)");
		
		sbSQL.append(" WHERE tabname = ? AND reckey = ?");
		
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		// Placeholders are numbered in text order, and the ON-clause placeholder comes before the
		// WHERE ones, so the rectype must be bound first.
		pstmt.setString(1,firstSegmentRecType);
		pstmt.setString(2,tabname);
		pstmt.setString(3,reckey);
		
		// Esecuzione query
		return (TabGen) executeOneQuerySQL();

	}
	

	/**
	 * Maps a field index to a column name: 3 gives "val03", 12 gives "val12". Zero or any negative
	 * index selects the key column "reckey".
	 */
	private String getFieldName(int fieldIndex){
		String searchFieldName = "";
		if (fieldIndex > 0) {
			searchFieldName = "val" + ((fieldIndex < 10) ? "0"
					+ fieldIndex : String.valueOf(fieldIndex));
		} else {
			// Cerco il campo chiave
			searchFieldName = "reckey";
		}
		return searchFieldName;
	}
	
	/**
	 * Simple search on one value column. The caller's pattern is bound as given, with no wildcard
	 * added.
	 */
	public Vector search(String tabname, int fieldIdx, String partialVal) throws Exception {
	
		// Unlike getFieldName, index 0 is not mapped to reckey here; 7 becomes "val07".
		String fieldName = "val" + (fieldIdx < 10 ? "0" + fieldIdx : String.valueOf(fieldIdx));

		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGEN.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGEN.name);
		// The column name is concatenated into the SQL text because SQL parameters can only bind
		// values, not identifiers. That is why it must come from the index mapping, never from
		// free text.
		sbSQL.append(" WHERE tabname = ? AND "+fieldName+" LIKE ?");
		
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1,tabname);
		pstmt.setString(2,partialVal);
		
		// Esecuzione query
		return executeQuerySQL();
	
	}
	
	/**
	 * Search restricted to keys that start with partialReckey, with a contains-match on one chosen
	 * column, sorted by another column. An optional row limit applies, and the first segment of
	 * the given rectype is joined.
	 */
	public Vector search(String tabname, String partialReckey, int searchFieldIndex, String partialVal, int orderFieldIndex, int limit, String firstSegmentRecType) throws Exception {

		String searchFieldName = getFieldName(searchFieldIndex);		
		String orderFieldName = getFieldName(orderFieldIndex);		

		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append("*");
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGEN.name);
		sbSQL.append(" LEFT OUTER JOIN ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.name);
		sbSQL.append(" ON (tabgen.tabname=tabgens1.s1_tabname AND tabgen.reckey=tabgens1.s1_reckey AND tabgens1.s1_rectype=?)");
		sbSQL.append(" WHERE tabname = ? AND reckey LIKE ? AND " + searchFieldName + " LIKE ? ");
		sbSQL.append(" ORDER BY " +  orderFieldName);
		// A limit of 0 or less leaves the result unbounded.
		if (limit > 0)
			sbSQL.append(" LIMIT " + limit);

		// Builds the LIKE pattern. "ab" becomes "ab%" and then "%ab%", a contains-match. An empty
		// value leaves just "%", whose length is 1, so no leading wildcard is added and the filter
		// only requires a non-null column value.
		partialVal = StringUtil.trim(partialVal)  + "%";
		if (partialVal.length() > 1)
			partialVal = "%" + partialVal;
		
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		// Bind order follows the SQL text: rectype from the ON clause, then tabname, then the
		// reckey prefix pattern, then the value pattern.
		pstmt.setString(1,firstSegmentRecType);
		pstmt.setString(2,tabname);
		// Appending "%" turns partialReckey into a prefix match: "A1" matches "A1", "A10", "A1X"
		// and so on.
		pstmt.setString(3,partialReckey + "%");
		pstmt.setString(4,partialVal);
		
		// Logs the prepared statement before execution.
		Log.println("Statement: " + pstmt);
		
		// Esecuzione query
		return executeQuerySQL();

	}
	
	/**
	 * Same as the previous search but without the reckey prefix filter, so only three placeholders
	 * are bound.
	 */
	public Vector search(String tabname, int searchFieldIndex, String partialVal, int orderFieldIndex, int limit, String firstSegmentRecType) throws Exception {

		String searchFieldName = getFieldName(searchFieldIndex);				
		String orderFieldName = getFieldName(orderFieldIndex);		

		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append("*");
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGEN.name);
		sbSQL.append(" LEFT OUTER JOIN ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.name);
		sbSQL.append(" ON (tabgen.tabname=tabgens1.s1_tabname AND tabgen.reckey=tabgens1.s1_reckey AND tabgens1.s1_rectype=?)");
		sbSQL.append(" WHERE tabname = ? AND " + searchFieldName + " LIKE ? ");
		sbSQL.append(" ORDER BY " +  orderFieldName);
		if (limit > 0)
			sbSQL.append(" LIMIT " + limit);

		partialVal = StringUtil.trim(partialVal)  + "%";
		if (partialVal.length() > 1)
			partialVal = "%" + partialVal;

		
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1,firstSegmentRecType);
		pstmt.setString(2,tabname);
		pstmt.setString(3,partialVal.toString());
		
		Log.println("Statement: " + pstmt);
		
		// Esecuzione query
		return executeQuerySQL();

	}
	

	/**
	 * Returns all rows of every logical table stored in TABGEN.
	 */
	@Override
	public Vector getRecord() throws Exception {

		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGEN.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGEN.name);
		
		setPrepareQuery(sbSQL.toString());
		
		// Esecuzione query
		return executeQuerySQL();

	}
	
	/**
	 * Counts the rows of one logical table. Any exception is logged and swallowed, so a return of
	 * 0 can mean either no rows or a failed query.
	 */
	public int getRecordCount(String tabName) {

		int iRet = 0;

		try {

			sbSQL.setLength(0);
			sbSQL.append("SELECT COUNT(*) AS nreccount");
			sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGEN.name);
			sbSQL.append(" WHERE ").append("tabname = ?");

			setPrepareQuery(sbSQL.toString())
				.setString(1, tabName);
			
			// Esecuzione query
			DAOResultset rs = executeRawQuery();

			// Leggo il conteggio
			while (rs.next()) {
				iRet = rs.getInt("nreccount");
			}
			// The raw result set is closed here only on the success path; on an exception control
			// jumps to the catch block.
			rs.close();

		} catch (Exception E) {
			Log.printException(this, E);
		}

		// Ritorno il risultato
		return iRet;

	}
	
	/**
	 * Counts rows of one logical table whose key equals recKey, or, when useLike is true, starts
	 * with it.
	 */
	public int getRecordCount(String tabName, String recKey, boolean useLike) {

		int iRet = 0;

		try {

			sbSQL.setLength(0);
			sbSQL.append("SELECT COUNT(*) AS nreccount");
			sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGEN.name);
			sbSQL.append(" WHERE ").append("tabname = ?");
			if (useLike)
				sbSQL.append(" AND ").append("reckey LIKE ?");
			else 
				sbSQL.append(" AND ").append("reckey = ?");

			DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
			pstmt.setString(1, tabName);
			// With useLike the key becomes a prefix pattern ("K" binds "K%"); otherwise it is
			// compared exactly. Either way the second placeholder is always bound.
			pstmt.setString(2, recKey + (useLike? "%":""));
			
			// Esecuzione query
			DAOResultset rs = executeRawQuery();

			// Leggo il conteggio
			while (rs.next()) {
				iRet = rs.getInt("nreccount");
			}
			rs.close();

		} catch (Exception E) {
			Log.printException(this, E);
		}

		// Ritorno il risultato
		return iRet;

	}
	
	
	/**
	 * Inserts a new row. A key conflict is left to executeUpdateSQL to report, unlike
	 * massiveInsertOrReplaceRecord, which overwrites.
	 */
	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {

		TabGen rec = (TabGen) record;
		
		// ---------------------------------------------
		// Insert this record into the database
		// ---------------------------------------------
		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_TABGEN.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_TABGEN.columns).append(" ) ");
		// Twenty-three placeholders: key, tabname, val01 to val20 and the modified flag. The
		// binding order below must match the order of AppDb.TABLE_TABGEN.columns.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString( 1,rec.getKey());
		pstmt.setString( 2,rec.getTabName());
		pstmt.setString( 3,rec.getCompleteVal01());
		pstmt.setString( 4,rec.getCompleteVal02());
		pstmt.setString( 5,rec.getCompleteVal03());
		pstmt.setString( 6,rec.getCompleteVal04());
		pstmt.setString( 7,rec.getCompleteVal05());
		pstmt.setString( 8,rec.getCompleteVal06());
		pstmt.setString( 9,rec.getCompleteVal07());
		pstmt.setString(10,rec.getCompleteVal08());
		pstmt.setString(11,rec.getCompleteVal09());
		pstmt.setString(12,rec.getCompleteVal10());
		pstmt.setString(13,rec.getCompleteVal11());
		pstmt.setString(14,rec.getCompleteVal12());
		pstmt.setString(15,rec.getCompleteVal13());
		pstmt.setString(16,rec.getCompleteVal14());
		pstmt.setString(17,rec.getCompleteVal15());
		pstmt.setString(18,rec.getCompleteVal16());
		pstmt.setString(19,rec.getCompleteVal17());
		pstmt.setString(20,rec.getCompleteVal18());
		pstmt.setString(21,rec.getCompleteVal19());
		pstmt.setString(22,rec.getCompleteVal20());
		// The flag is stored as an integer: 1 when markAsModified, otherwise 0.
		pstmt.setInt(23,(markAsModified ? 1:0));
		
		return executeUpdateSQL();

	}

	/**
	 * Overwrites all twenty values and the modified flag of the row identified by reckey and
	 * tabname; the key columns themselves are never changed.
	 */
	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		
		TabGen rec = (TabGen) record;
		
		// ---------------------------------------------
		// Update this record into the database
		// ---------------------------------------------
		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_TABGEN.name);
		sbSQL.append(" SET ");
		sbSQL.append(" val01 = ? ");
		sbSQL.append(",val02 = ? ");
		sbSQL.append(",val03 = ? ");
		sbSQL.append(",val04 = ? ");
		sbSQL.append(",val05 = ? ");
		sbSQL.append(",val06 = ? ");
		sbSQL.append(",val07 = ? ");
		sbSQL.append(",val08 = ? ");
		sbSQL.append(",val09 = ? ");
		sbSQL.append(",val10 = ? ");
		sbSQL.append(",val11 = ? ");
		sbSQL.append(",val12 = ? ");
		sbSQL.append(",val13 = ? ");
		sbSQL.append(",val14 = ? ");
		sbSQL.append(",val15 = ? ");
		sbSQL.append(",val16 = ? ");
		sbSQL.append(",val17 = ? ");
		sbSQL.append(",val18 = ? ");
		sbSQL.append(",val19 = ? ");
		sbSQL.append(",val20 = ? ");
		sbSQL.append(",modified = ? ");		
		sbSQL.append(" WHERE ");
		// The key goes in slot 22 and tabname in slot 23, after the 21 SET placeholders, matching
		// their position in the SQL text.
		sbSQL.append(" reckey = ? ");
		sbSQL.append(" AND tabname = ? ");
		
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString( 1,rec.getCompleteVal01());
		pstmt.setString( 2,rec.getCompleteVal02());
		pstmt.setString( 3,rec.getCompleteVal03());
		pstmt.setString( 4,rec.getCompleteVal04());
		pstmt.setString( 5,rec.getCompleteVal05());
		pstmt.setString( 6,rec.getCompleteVal06());
		pstmt.setString( 7,rec.getCompleteVal07());
		pstmt.setString( 8,rec.getCompleteVal08());
		pstmt.setString( 9,rec.getCompleteVal09());
		pstmt.setString(10,rec.getCompleteVal10());
		pstmt.setString(11,rec.getCompleteVal11());
		pstmt.setString(12,rec.getCompleteVal12());
		pstmt.setString(13,rec.getCompleteVal13());
		pstmt.setString(14,rec.getCompleteVal14());
		pstmt.setString(15,rec.getCompleteVal15());
		pstmt.setString(16,rec.getCompleteVal16());
		pstmt.setString(17,rec.getCompleteVal17());
		pstmt.setString(18,rec.getCompleteVal18());
		pstmt.setString(19,rec.getCompleteVal19());
		pstmt.setString(20,rec.getCompleteVal20());
		pstmt.setInt(21,(markAsModified ? 1:0));
		pstmt.setString(22,rec.getKey());
		pstmt.setString(23,rec.getTabName());
		
		return executeUpdateSQL();
	

	}
	
	/**
	 * Deletes the single row with the record's key and tabname.
	 */
	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		TabGen rec = (TabGen) record;
		
		// ---------------------------------------------
		// Set the SQL
		// ---------------------------------------------
		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_TABGEN.name);
		sbSQL.append(" WHERE reckey= ? AND tabname= ? ");
		
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1,rec.getKey());
		pstmt.setString(2,rec.getTabName());
		
		return executeUpdateSQL();

	}
	
	/**
	 * Deletes every row belonging to one logical table.
	 */
	public int deleteTable(String tabName) throws Exception {
		
		// ---------------------------------------------
		// Set the SQL
		// ---------------------------------------------
		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_TABGEN.name);
		sbSQL.append(" WHERE tabname= ? ");
		
		setPrepareQuery(sbSQL.toString())
			.setString(1,tabName);
		
		return executeUpdateSQL();

	}
	
	
	/**
	 * Binds a record into the reusable statement supplied by the base class, using the same
	 * 23-slot order as the INSERT OR REPLACE text built in
	 * getSqlStatementForMassiveInsertOrReplace. In SQLite, a row whose unique key already exists
	 * is replaced instead of causing an error.
	 */
	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {

		TabGen rec = (TabGen) record;
		
		// ---------------------------------------------
		// Insert/Replace this record into the database
		// ---------------------------------------------
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();
		
		pstmt.setString( 1,rec.getKey());
		pstmt.setString( 2,rec.getTabName());
		pstmt.setString( 3,rec.getCompleteVal01());
		pstmt.setString( 4,rec.getCompleteVal02());
		pstmt.setString( 5,rec.getCompleteVal03());
		pstmt.setString( 6,rec.getCompleteVal04());
		pstmt.setString( 7,rec.getCompleteVal05());
		pstmt.setString( 8,rec.getCompleteVal06());
		pstmt.setString( 9,rec.getCompleteVal07());
		pstmt.setString(10,rec.getCompleteVal08());
		pstmt.setString(11,rec.getCompleteVal09());
		pstmt.setString(12,rec.getCompleteVal10());
		pstmt.setString(13,rec.getCompleteVal11());
		pstmt.setString(14,rec.getCompleteVal12());
		pstmt.setString(15,rec.getCompleteVal13());
		pstmt.setString(16,rec.getCompleteVal14());
		pstmt.setString(17,rec.getCompleteVal15());
		pstmt.setString(18,rec.getCompleteVal16());
		pstmt.setString(19,rec.getCompleteVal17());
		pstmt.setString(20,rec.getCompleteVal18());
		pstmt.setString(21,rec.getCompleteVal19());
		pstmt.setString(22,rec.getCompleteVal20());
		pstmt.setInt(23,(markAsModified ? 1:0));
		
		return executeMassiveInsertOrReplaceSQL();

	}
	
	/**
	 * Returns the plain value at position idxVal (1 to 20) of the given TabGen, read through
	 * getValNN rather than the getCompleteValNN getters used for writing.
	 */
	public String getReferenceValue(int idxVal, TabGen tg){
		
    	String findRef = "";
    	
    	switch (idxVal) {
		case 1:
			findRef  = tg.getVal01();
			break;
		case 2:
			findRef = tg.getVal02();
			break;
		case 3:
			findRef = tg.getVal03();
			break;
		case 4:
			findRef = tg.getVal04();
			break;
		case 5:
			findRef = tg.getVal05();
			break;
		case 6:
			findRef = tg.getVal06();
			break;
		case 7:
			findRef = tg.getVal07();
			break;
		case 8:
			findRef = tg.getVal08();
			break;
		case 9:
			findRef = tg.getVal09();
			break;
		case 10:
			findRef = tg.getVal10();
			break;
			
		case 11:
			findRef  = tg.getVal11();
			break;
		case 12:
			findRef = tg.getVal12();
			break;
		case 13:
			findRef = tg.getVal13();
			break;
		case 14:
			findRef = tg.getVal14();
			break;
		case 15:
			findRef = tg.getVal15();
			break;
		case 16:
			findRef = tg.getVal16();
			break;
		case 17:
			findRef = tg.getVal17();
			break;
		case 18:
			findRef = tg.getVal18();
			break;
		case 19:
			findRef = tg.getVal19();
			break;
		case 20:
			findRef = tg.getVal20();
			break;
			
		// Any index outside 1 to 20 returns the empty string set above.
		default:
			break;
		}

    	return findRef;
		
	}

	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		
		// Columns are read by name, so the row layout can differ between the column-list queries
		// and the joined "*" queries.
		TabGen tg = new TabGen( 
				rs.getString("tabname"),
				rs.getString("reckey"),
				rs.getString("val01"),
				rs.getString("val02"),
				rs.getString("val03"),
				rs.getString("val04"),
				rs.getString("val05"),
				rs.getString("val06"),	
				rs.getString("val07"),
				rs.getString("val08"),
				rs.getString("val09"),
				rs.getString("val10"),
				rs.getString("val11"),	
				rs.getString("val12"),
				rs.getString("val13"),
				rs.getString("val14"),
				rs.getString("val15"),
				rs.getString("val16"),
				rs.getString("val17"),
				rs.getString("val18"),
				rs.getString("val19"),
				rs.getString("val20"));
		
		// Check if i have retrieved the first segment
		if (rs.getColumnsCount() > AppDb.TABLE_TABGEN.getColumnsCount()){
			// Runs only when the result has more columns than TABGEN itself, that is, for the
			// joined queries. The segment object is therefore attached whenever the join was part
			// of the query, whether or not a segment row matched.
			TabGenFirstSegment tgS1 = new TabGenFirstSegment(rs.getString("s1_reckey"), rs.getString("s1_rectype"), rs.getString("s1_tabname"), rs.getInt("s1_isupdated"),
					rs.getString("s1_val01"), rs.getString("s1_val02"), rs.getString("s1_val03"), rs.getString("s1_val04"), rs.getString("s1_val05"), rs.getString("s1_val06"), rs.getString("s1_val07"), rs.getString("s1_val08"), rs.getString("s1_val09"), rs.getString("s1_val10"));
			tg.setTabGenFirstSegment(tgS1);
		}
		return tg;
		
	}

	/**
	 * Uses its own StringBuffer rather than sbSQL, so building this text does not disturb a query
	 * being assembled in the shared buffer. The column list and 23 placeholders mirror
	 * insertRecord.
	 */
	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {

		StringBuffer sbSQLMI = new StringBuffer();
		
		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_TABGEN.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_TABGEN.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		
		return sbSQLMI;
	}


}
