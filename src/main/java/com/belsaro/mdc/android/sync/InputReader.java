/*
 * Applies a line-based sync payload to the local database. loadData first scans the bytes and,
 * when the payload declares VERSION 2 or higher, requires an end marker before anything is
 * written. It then walks the lines again: CMD lines clear the database or record an app-update
 * request, and T, TF, RO and V lines give a table name, its field list, an operation code and one
 * row of values. Each complete row is routed by table name to a per-table method, which builds a
 * model object and deletes or inserts/replaces it through the matching DAO. The alarm flag, the
 * update request with its URL and the received table names build up during the run and are
 * reported in one final listener call.
 */
package com.belsaro.mdc.android.sync;

import android.content.Context;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.AnswerItem;
import com.belsaro.mdc.android.model.Config;
import com.belsaro.mdc.android.model.MdcScript;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionAction;
import com.belsaro.mdc.android.model.Questionnaire;
import com.belsaro.mdc.android.model.QuestionnaireExt;
import com.belsaro.mdc.android.model.QuestionnairesGroups;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenAcq;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.model.TabGenExt;
import com.belsaro.mdc.android.model.TabGenFirstSegment;
import com.belsaro.mdc.android.model.Translation;

import java.util.Vector;

/**
 * Holds the state of a sync run. playAlarm, isRequestedToUpdateApp and isAbort are never reset in
 * this class, so a second loadData on the same instance reports or acts on flags already set by an
 * earlier run.
 */
class InputReader {
	
	/**
	 * Optional listener; every call to it is guarded by a null check, so loading works without
	 * one.
	 */
	private InputReaderListener irl = null;
	/**
	 * Set by abort() and read once per line in the second pass of loadData. It is never cleared,
	 * so once set, any later loadData call still runs the terminator check and the end callback
	 * but stops at its first line.
	 */
	private boolean isAbort = false;
	/**
	 * Becomes true the first time a TabGen row is inserted whose tabname is in vTablesPlayAlarm;
	 * passed to onEndProcessInputData.
	 */
	private boolean playAlarm = false;	
	/**
	 * Set together with appDownloadUrl by a CMD=UPDATE_APP line; both are only reported to the
	 * listener at the end.
	 */
	private boolean isRequestedToUpdateApp = false;
	private String  appDownloadUrl = "";
	/**
	 * Snapshot, taken in the constructor, of the TabGenDef table names flagged for an alarm on
	 * appended records. TabGenDef rows received or deleted during the run do not change it.
	 */
	private Vector vTablesPlayAlarm = null;
	/**
	 * Distinct table names, as sent in T= lines, for which at least one row was processed. A
	 * caller-supplied vector is filled in place.
	 */
	private Vector<String> vOfTableReceived = null;
	
	private Context context;
	
	/**
	 * Reads TabGenDef records from the database at construction time, so the AppDb instance must
	 * already be usable here.
	 */
	public InputReader(Context context, Vector<String>  vOfTableReceived){
		this.context = context;
		// A null argument gets a new empty vector, so loadData can add to it without null checks.
		this.vOfTableReceived = (vOfTableReceived == null)? new Vector<String>() : vOfTableReceived;
		this.vTablesPlayAlarm = getTableNamesOfTabGenAppendDataAlarm();
	}
	
	public InputReader(Context context){
		// Same as the two-argument constructor with no caller vector; the received names are then
		// only reachable through the end callback.
		this(context, null);
	}
	
	/**
	 * Must be set before loadData to receive the start notification and the progress of the run.
	 */
	public void setInputReaderListener(InputReaderListener irl){
		this.irl= irl;
	}
	
	public void removeInputReaderListener(){
		// Later notifications are skipped, including onEndProcessInputData if this is called
		// during a load.
		this.irl= null;
	}
	
	public void abort(){
		// Takes effect at the next line boundary of the second pass. Rows already written stay
		// written, and the end callback still fires.
		isAbort = true;
	}
	
	/**
	 * Throws before any row is written if a VERSION 2+ payload has no terminator. A non-numeric
	 * RO= value makes Integer.parseInt throw NumberFormatException out of this method, which
	 * leaves earlier rows in the database and skips the end callback. Only bytes followed by '\n'
	 * form lines, so any text after the last newline is ignored in both passes.
	 */
	public void loadData(byte[] bdata) throws Exception{
		// Fires before the terminator check, so a rejected payload produces a start notification
		// but no end notification.
		if (irl != null)
			irl.onStartProcessInputData();

		int i=0;
		int datasize;
		String sLine = "";
		String tableName = "";
		String fieldList = "";
		int opCode = 0;
		String fieldValue = "";

		// opCode, fieldList, fieldValue and tableName are declared outside the loop and keep their
		// values across lines and table blocks.
		boolean rowFound = false;
		int nroRecordReceived =0;
		// formatTControl counts TF= lines in the current table block. formatRControl counts V=
		// lines since the last T= or RO= line. A row is saved only when both are exactly 1.
		int formatTControl = 0;
		int formatRControl = 0;
		int version = 0;
		

		// Effettua un controllo preliminare...
		rowFound = true;
		int laststart = 0;
		// First pass. rowFound starts true, so payloads with no VERSION line or with a version
		// below 2 pass. A VERSION line of 2 or more clears it, and only a later line containing
		// the marker sets it again. A marker that comes before the VERSION line is not seen,
		// because version is still 0 at that point.
		for (i=0; i< bdata.length; i++){
			if (bdata[i] == '\n'){
				datasize = i - laststart;
				// Each line is decoded as UTF-8 without its '\n'; laststart then moves past the
				// newline to the start of the next line.
				sLine = new String(bdata, laststart, datasize, "UTF-8");
				laststart = i+1;
				
				if (sLine.startsWith("VERSION=")){
					// Each VERSION line overwrites version. A later line declaring 2 or more
					// clears rowFound again, even if a previous check had passed.
					version = NumberUtil.convertStringToInteger( sLine.substring("VERSION=".length()) );
					// Dalla versione 2 il terminatore dei dati e' obbligatorio...
					if (version >= 2) 
						rowFound = false;
				}
				
				// Non effetua il controllo se la versione del file è minore di 2
				if (version >= 2)
					if (sLine.indexOf("#!#!--END--!#!#") >= 0){
						rowFound = true;
						// Stops scanning at the first marker line; nothing after it matters for
						// the check.
						break;
					}
			}
		}
		
		// A VERSION 2+ payload with no marker line ends here, before any database change.
		if (rowFound == false)
			throw new Exception("Invalid data received, data terminator not found.");
			
		
		// Second pass over the same bytes. This one executes commands and writes rows.
		laststart = 0;
		for (i=0; i< bdata.length; i++){
			if (bdata[i] == '\n'){


				datasize = i - laststart;
				sLine = new String(bdata, laststart, datasize, "UTF-8");
				laststart = i+1;
				
				
				// Breaking here skips the rest of the lines but still reaches the end callback
				// below.
				if (isAbort){
					break;
				}
				
				// Comandi...
				if (sLine.startsWith("CMD=")){
					String cmd = sLine.substring("CMD=".length());
					if (cmd.equals("DELETE_ALL")) {
						// Clears the local tables in the middle of the stream, so rows received
						// before this line in the same payload are deleted too.
						prepareDBForSyncAllData();
						
						if (irl != null)
							irl.onDeleteAllCommand();
					}
					
					if (cmd.startsWith("UPDATE_APP")) {
						// L'url segue "UPDATE_APP" e un carattere separatore
						String url = cmd.substring(11);
						// If several UPDATE_APP commands arrive, the URL of the last one is
						// reported.
						updateApp(url);
					}
				}
				
				// Inizio un nuovo blocco di aggiornamento tabella con nuovo record falgs...
				if (sLine.startsWith("T=")){
					// The name is kept with the case it was sent in for progress reports and the
					// received list; it is lowercased only for routing.
					tableName = sLine.substring("T=".length());
					// Starting a table block restarts the row counter and both format counters.
					// After this, a TF= line followed by a V= line saves a row even without an RO=
					// line.
					nroRecordReceived = 0;
					formatTControl = 0;
					formatRControl = 0;
				}
				
				// RO=n   1:aggiungi  2:aggiorna  3:elimina dati table
				
				if (sLine.startsWith("TF=")){
					fieldList = sLine.substring("TF=".length());
					// A second TF= line in the same block raises the count to 2, and every later
					// V= line in that block is then logged as invalid and not saved.
					formatTControl++;
				}
				
				// Modalita' di aggiornamento...
				if (sLine.startsWith("RO=")){
					// Resetting to 0 lets the next V= line reach 1 and complete a row.
					formatRControl = 0;
					// If the descriptor is invalid, opCode keeps its previous value. That value
					// also carries over to a block that has no RO= line; it starts at 0, which
					// takes the insert path.
					if (formatTControl == 1)
						opCode = Integer.parseInt(sLine.substring("RO=".length()));
					else
						Log.println("Invalid Table descriptor while read [RO] record.");
				}					
				
				if (sLine.startsWith("V=")){
					// The counter is incremented even when the descriptor is invalid; the save
					// check below then fails on formatTControl.
					formatRControl++;
					if (formatTControl == 1){
						fieldValue = sLine.substring("V=".length());
						}
					else
						Log.println("Invalid Table descriptor while read [V] record.");
				}													


				// Record completo: notifica l'avanzamento, registra la tabella ricevuta e salva il record
				if (formatTControl == 1 && formatRControl == 1) {
					// Setting the counter to MIN_VALUE stops the save check from firing again on
					// the lines that follow. A second V= line without a new RO= only reaches
					// MIN_VALUE+1 and is dropped. Trace: T=x, TF=a, RO=1, V=p saves p; then V=q is
					// ignored; then RO=2, V=r saves r.
					formatRControl = Integer.MIN_VALUE;
				
					nroRecordReceived++;
					if (irl != null) {
					  // Progress is throttled. Up to 100 rows, it is reported at multiples of 29
					  // (29, 58, 87); beyond 100, at multiples of 99 (198, 297, …). Row 99 is not
					  // reported, because it is not above 100 and 99 % 29 is 12.
					  if (nroRecordReceived > 100) {
						if (nroRecordReceived % 99 == 0)
						  irl.onProcessInputRecord(tableName, nroRecordReceived);
					  } else {
					    if (nroRecordReceived % 29 == 0)
						  irl.onProcessInputRecord(tableName, nroRecordReceived);
					  }
					}
			
				// The name is added before routing, so a table with no matching handler is still
				// listed. Vector.contains compares names with equals, which is case-sensitive.
				if (!vOfTableReceived.contains(tableName))
					vOfTableReceived.add(tableName);

					// Write failures are caught and logged inside the helpers, so one bad row
					// never stops the load.
					InsertUpdateRecord(tableName, opCode, fieldList, fieldValue);			
				
				}
			}
		}
		
		
		// Reached after the whole second pass or after an abort, with the flags and names gathered
		// so far.
		if (irl != null)
			irl.onEndProcessInputData(playAlarm, isRequestedToUpdateApp, appDownloadUrl, vOfTableReceived);
			
	}
	
	
	//=============================================================================
	// prepareDBForSyncAllData
	//=============================================================================
	/**
	 * metodo che elimina tutti i dati dal db
	 */
	private void prepareDBForSyncAllData(){

		// A single try covers every delete, so an exception stops the remaining deletes; it is
		// logged and not rethrown, and loadData goes on. The config table is not in this list, so
		// config rows survive a DELETE_ALL. vTablesPlayAlarm keeps the names read at construction.
		try{
			// The progress callback is reused as a status message: the table label goes in the
			// name argument, with a count of 1.
			if (irl != null) irl.onProcessInputRecord("CLEAR questionnaires", 1);
			AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().deleteAll();

			if (irl != null) irl.onProcessInputRecord("CLEAR questionnairesext", 1);
			AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt().deleteAll();

			if (irl != null) irl.onProcessInputRecord("CLEAR questionnairesgroups", 1);
			AppDb.getInstance().getDAOFactory().getDAOQuestionnairesGroups().deleteAll();

			if (irl != null) irl.onProcessInputRecord("CLEAR questions", 1);
			AppDb.getInstance().getDAOFactory().getDAOQuestions().deleteAll();

			if (irl != null) irl.onProcessInputRecord("CLEAR questionsactions", 1);
			AppDb.getInstance().getDAOFactory().getDAOQuestionsActions().deleteAll();

			if (irl != null) irl.onProcessInputRecord("CLEAR answersitems", 1);
			AppDb.getInstance().getDAOFactory().getDAOAnswersItems().deleteAll();

			if (irl != null) irl.onProcessInputRecord("CLEAR tabgen", 1);
			AppDb.getInstance().getDAOFactory().getDAOTabGen().deleteAll();

			if (irl != null) irl.onProcessInputRecord("CLEAR tabgenfirstsegment", 1);
			AppDb.getInstance().getDAOFactory().getDAOTabGenFirstSegment().deleteAll();

			if (irl != null) irl.onProcessInputRecord("CLEAR tabgendef", 1);
			AppDb.getInstance().getDAOFactory().getDAOTabGenDef().deleteAll();

			if (irl != null) irl.onProcessInputRecord("CLEAR tabgenext", 1);
			AppDb.getInstance().getDAOFactory().getDAOTabGenExt().deleteAll();

			if (irl != null) irl.onProcessInputRecord("CLEAR answers", 1);
			AppDb.getInstance().getDAOFactory().getDAOAnswers().deleteAll();

			if (irl != null) irl.onProcessInputRecord("CLEAR answersext", 1);
			AppDb.getInstance().getDAOFactory().getDAOAnswersExt().deleteAll();

			if (irl != null) irl.onProcessInputRecord("CLEAR answersgroups", 1);
			AppDb.getInstance().getDAOFactory().getDAOAnswersGroups().deleteAll();

			if (irl != null) irl.onProcessInputRecord("CLEAR tabgenacq", 1);
			AppDb.getInstance().getDAOFactory().getDAOTabGenAcq().deleteAll();

			if (irl != null) irl.onProcessInputRecord("CLEAR gpstracker", 1);
			AppDb.getInstance().getDAOFactory().getDAOGpsData().deleteAll();

			if (irl != null) irl.onProcessInputRecord("CLEAR translations", 1);
			AppDb.getInstance().getDAOFactory().getDAOTranslation().deleteAll();

            if (irl != null) irl.onProcessInputRecord("CLEAR scripts", 1);
            AppDb.getInstance().getDAOFactory().getDAOScript().deleteAll();

		}catch (Exception E){
			Log.printException("InputReader.prepareDBForSyncAllData", E);
		}
	}

	
	//=============================================================================
	// updateApp
	//=============================================================================    
	/**
	* Segnala la richiesta di aggiornamento dell'app.
	* @param downloadUrl url da cui scaricare l'aggiornamento
	*/    
	private void updateApp(String downloadUrl){
		// Only records the request; nothing is downloaded here. The flag stays true for the rest
		// of this instance's life.
		isRequestedToUpdateApp = true;
		appDownloadUrl = downloadUrl;
	}
	
	
	//=============================================================================
	// InsertUpdateRecord
	//=============================================================================    
	/**
	 * Inserisce, aggiorna o elimina il record nella tabella indicata.
	 */
	private void InsertUpdateRecord(String tableName, int opCode, String fieldList, String fieldValue){
		// Routing compares the lowercased name with each AppDb table constant's name. A name that
		// matches none of them is silently skipped.
		String s = tableName.toLowerCase();

		if (s.equals(AppDb.TABLE_QUESTIONNAIRES.name)) {
		    insertUpdateRecord_Questionnaires(opCode, fieldList, fieldValue);
        } else 
		if (s.equals(AppDb.TABLE_QUESTIONNAIRESEXT.name)) {
		    insertUpdateRecord_QuestionnairesExt(opCode, fieldList, fieldValue);
        } else 
        if (s.equals(AppDb.TABLE_QUESTIONNAIRESGROUPS.name)) {
            insertUpdateRecord_QuestionnairesGroups(opCode, fieldList, fieldValue);       
        } else     
		if (s.equals(AppDb.TABLE_QUESTIONS.name)) {
		    insertUpdateRecord_Questions(opCode, fieldList, fieldValue);
        } else 
        if (s.equals(AppDb.TABLE_QUESTIONSACTIONS.name)) {
            insertUpdateRecord_QuestionAction(opCode, fieldList, fieldValue);
        } else     
		if (s.equals(AppDb.TABLE_ANSWERSITEMS.name)) {
		    insertUpdateRecord_AnswersItems(opCode, fieldList, fieldValue);
		} else
		if (s.equals(AppDb.TABLE_TABGEN.name)) {
		    insertUpdateRecord_TabGen(opCode, fieldList, fieldValue);
		} else
        if (s.equals(AppDb.TABLE_TABGEN_FIRST_SEGMENT.name)) {
            insertUpdateRecord_TabGenFirstSegment(opCode, fieldList, fieldValue);
		} else
		if (s.equals(AppDb.TABLE_TABGENEXT.name)) {
		    insertUpdateRecord_TabGenExt(opCode, fieldList, fieldValue);
		} else
		if (s.equals(AppDb.TABLE_TABGENDEF.name)) {
		    insertUpdateRecord_TabGenDef(opCode, fieldList, fieldValue);
		} else
		if (s.equals(AppDb.TABLE_CONFIGTABLE.name)) {
		    // Config rows can be written and deleted through this branch even though DELETE_ALL
		    // does not clear them.
		    insertUpdateRecord_ConfigTable(opCode, fieldList, fieldValue);
		} else
		if (s.equals(AppDb.TABLE_TABGENACQ.name)) {
		    insertUpdateRecord_TabGenAcq(opCode, fieldList, fieldValue);
		} else
            if (s.equals(AppDb.TABLE_TRANSLATIONS.name)) {
                insertUpdateRecord_Translation(opCode, fieldList, fieldValue);
            } else
		    if (s.equals(AppDb.TABLE_SCRIPTS.name)) {
			    insertUpdateRecord_Script(opCode, fieldList, fieldValue);
		    } 



	}
	
	//=============================================================================
	// insertOrReplaceHelper
	//=============================================================================    
	private int insertOrReplaceHelper(DAO dao, ModelInterface rec){
		// Returns the DAO's result, or 0 if it threw. Every caller in this class ignores the
		// value, so a failed row leaves only a log entry.
		int iRet = 0;
		
		try{
			// The boolean argument is passed through to the DAO unchanged for every row.
			iRet = dao.massiveInsertOrReplaceRecord(rec, false);
		}catch (Exception EInsert){
			Log.printException(this, EInsert);
		}

		return iRet;
	}
	
	//=============================================================================
	// deleteHelper
	//=============================================================================    
	private int deleteHelper(DAO dao, ModelInterface rec){
		// Same contract as insertOrReplaceHelper: exceptions are logged and 0 is returned.
		int iRet = 0;
		
		try{
			iRet = dao.deleteRecord(rec);
		}catch (Exception EInsert){
			Log.printException(this, EInsert);
		}

		return iRet;
	}
	
	
	//=============================================================================
	// insertUpdateRecord_Questionnaires
	//=============================================================================    
	private void insertUpdateRecord_Questionnaires(int opCode, String fieldList, String fieldValue){
		// FieldsValuesUtil pairs the TF= field names with the V= values, and each column below is
		// fetched by name, so field order in the payload does not matter here.
		FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);
       
		// The full record is built even for a delete; which of its fields the DAO uses to find the
		// row is left to the DAO.
		Questionnaire _questionnaires = new Questionnaire(
                fieldsValueUtil.getValueInt("idq"),
                fieldsValueUtil.getValueString("descrizione"),
                fieldsValueUtil.getValueString("lang"),
                fieldsValueUtil.getValueInt("enable")
        );
		// Se code == 3 la rimuove...
		if (opCode == 3){
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionnaires(), _questionnaires);
		}else
		// Se code = 1 o 2 l'aggiunge...
		{
			// Any opCode other than 3 takes this path, including 0 and unknown codes, not just 1
			// and 2.
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionnaires(), _questionnaires);
		}
	}
	
	//=============================================================================
	// insertUpdateRecord_QuestionnairesExt
	//=============================================================================    
    private void insertUpdateRecord_QuestionnairesExt(int opCode, String fieldList, String fieldValue){
        // Columns are fetched by name; the constructor arguments are positional, so their order
        // must match the QuestionnaireExt constructor.
        FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);

        QuestionnaireExt _questionnairesext = new QuestionnaireExt(
                fieldsValueUtil.getValueInt("idq"),
                fieldsValueUtil.getValueString("img"),
                fieldsValueUtil.getValueInt("flag1"),
                fieldsValueUtil.getValueInt("flag2"),
                fieldsValueUtil.getValueInt("flag3"),
                fieldsValueUtil.getValueString("flag4"),
                fieldsValueUtil.getValueString("flag5")
        );

        // Se code == 3 la rimuove...
        if (opCode == 3){
            deleteHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt(), _questionnairesext);
        }else
        // Se code = 1 o 2 l'aggiunge...
        {
            insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt(), _questionnairesext);
        }
    }

    //=============================================================================
	// insertUpdateRecord_QuestionnairesGroups
	//=============================================================================    
	private void insertUpdateRecord_QuestionnairesGroups(int opCode, String fieldList, String fieldValue){
		FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);

		// Arguments are grouped by type rather than by column order, matching the
		// QuestionnairesGroups constructor's positional parameters.
		QuestionnairesGroups _questionnairesgroups = new QuestionnairesGroups(
                fieldsValueUtil.getValueString("descrizione"),
                fieldsValueUtil.getValueString("flag4"),
                fieldsValueUtil.getValueString("flag5"),
                fieldsValueUtil.getValueString("idqlist"),
                fieldsValueUtil.getValueString("img"),
                fieldsValueUtil.getValueInt("flag1"),
                fieldsValueUtil.getValueInt("flag2"),
                fieldsValueUtil.getValueInt("flag3"),
                fieldsValueUtil.getValueInt("idqg")
        );
		// Se code == 3 la rimuove...
		if (opCode == 3){
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionnairesGroups(), _questionnairesgroups);
		}else
		// Se code = 1 o 2 l'aggiunge...
		{
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionnairesGroups(), _questionnairesgroups);
		}
	}	
	
	//=============================================================================
	// insertUpdateRecord_Questions
	//=============================================================================    
	private void insertUpdateRecord_Questions(int opCode, String fieldList, String fieldValue){
		FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);

		// The eighteen values are positional; the inline names mirror the lookup keys to keep each
		// one aligned with its constructor slot.
		Question question = new Question(
                fieldsValueUtil.getValueInt("idq"),             //idq
                fieldsValueUtil.getValueInt("idd"),             //idd
                fieldsValueUtil.getValueString("descrizione"),  //descrizione
                fieldsValueUtil.getValueInt("tipo"),            //tipo
                fieldsValueUtil.getValueInt("idri"),            //idri
                fieldsValueUtil.getValueInt("qorder"),          //qorder
                fieldsValueUtil.getValueString("valdef"),       //valdef
                fieldsValueUtil.getValueInt("required"),        //required
                fieldsValueUtil.getValueString("condizioneval"),//condizioneval
                fieldsValueUtil.getValueString("condizione"),   //condizione
                fieldsValueUtil.getValueString("condizionep1"), //condizionep1
                fieldsValueUtil.getValueString("condizionep2"), //condizionep2
                fieldsValueUtil.getValueString("azione"),       //azione
                fieldsValueUtil.getValueString("azioneelse"),   //azioneelse
                fieldsValueUtil.getValueString("azionep1"),     //azionep1
                fieldsValueUtil.getValueString("azionep2"),     //azionep2
                fieldsValueUtil.getValueString("azioneelsep1"), //azioneelsep1
                fieldsValueUtil.getValueString("azioneelsep2")  //azioneelsep2
        );
		// Se code == 3 la rimuove...
		if (opCode == 3){
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOQuestions(), question);
		}else
		// Se code = 1 o 2 l'aggiunge...
		{
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOQuestions(), question);
		}
	}	
	
	
	//=============================================================================
	// 	INSERT_OR_UPDATE_RECORD_QUESTIONSACTIONS
	//=============================================================================
    private void insertUpdateRecord_QuestionAction(int opCode, String fieldList, String fieldValue){
        FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);

        // The custom fields follow the constructor's order, with custom10 between custom1 and
        // custom2, not in numeric order.
        QuestionAction _questionaction = new QuestionAction(
                fieldsValueUtil.getValueString("action"),
                fieldsValueUtil.getValueString("actionp1"),
                fieldsValueUtil.getValueString("actionp2"),
                fieldsValueUtil.getValueString("custom1"),
                fieldsValueUtil.getValueString("custom10"),
                fieldsValueUtil.getValueString("custom2"),
                fieldsValueUtil.getValueString("custom3"),
                fieldsValueUtil.getValueString("custom4"),
                fieldsValueUtil.getValueString("custom5"),
                fieldsValueUtil.getValueString("custom6"),
                fieldsValueUtil.getValueString("custom7"),
                fieldsValueUtil.getValueString("custom8"),
                fieldsValueUtil.getValueString("custom9"),
                fieldsValueUtil.getValueString("descrizione"),
                fieldsValueUtil.getValueString("img"),
                fieldsValueUtil.getValueInt("ida"),
                fieldsValueUtil.getValueInt("idd"),
                fieldsValueUtil.getValueInt("idq")
        );
		// Se code == 3 la rimuove...
		if (opCode == 3){
			// Deletes when opCode is 3; any other code inserts or replaces the row.
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionsActions(), _questionaction);
		} else {
		// Se code = 1 o 2 l'aggiunge...
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionsActions(), _questionaction);
		}
	}
	
	//=============================================================================
	// 	INSERT_OR_UPDATE_RECORD_ANSWERSITEMS
	//=============================================================================
    private void insertUpdateRecord_AnswersItems(int opCode, String fieldList, String fieldValue){
        FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);
		// The three integer ids come after the two strings, matching the AnswerItem constructor.
		AnswerItem answerItem = new AnswerItem(
                fieldsValueUtil.getValueString("descrizione"),
                fieldsValueUtil.getValueString("varreturn"),
                fieldsValueUtil.getValueInt("idi"),
                fieldsValueUtil.getValueInt("idri"),
                fieldsValueUtil.getValueInt("itemorder")
        );
		// Se code == 3 la rimuove...
		if (opCode == 3){
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOAnswersItems(), answerItem);
		}else
		// Se code = 1 o 2 l'aggiunge...
		{
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOAnswersItems(), answerItem);
		}
	}
	
	//=============================================================================
	// 	insertUpdateRecord_TabGen
	//=============================================================================
    private void insertUpdateRecord_TabGen(int opCode, String fieldList, String fieldValue){
        FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);

        // tabname selects the logical table inside TabGen, independent of the T= block name used
        // for routing.
        TabGen tg = new TabGen(
                fieldsValueUtil.getValueString("tabname"),
                fieldsValueUtil.getValueString("reckey"),
                fieldsValueUtil.getValueString("val01"),
                fieldsValueUtil.getValueString("val02"),
                fieldsValueUtil.getValueString("val03"),
                fieldsValueUtil.getValueString("val04"),
                fieldsValueUtil.getValueString("val05"),
                fieldsValueUtil.getValueString("val06"),
                fieldsValueUtil.getValueString("val07"),
                fieldsValueUtil.getValueString("val08"),
                fieldsValueUtil.getValueString("val09"),
                fieldsValueUtil.getValueString("val10"),
                fieldsValueUtil.getValueString("val11"),
                fieldsValueUtil.getValueString("val12"),
                fieldsValueUtil.getValueString("val13"),
                fieldsValueUtil.getValueString("val14"),
                fieldsValueUtil.getValueString("val15"),
                fieldsValueUtil.getValueString("val16"),
                fieldsValueUtil.getValueString("val17"),
                fieldsValueUtil.getValueString("val18"),
                fieldsValueUtil.getValueString("val19"),
                fieldsValueUtil.getValueString("val20")
        );
		// Se code == 3 la rimuove...
		if (opCode == 3){
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOTabGen(), tg);
		} else {
		// Se code = 1 o 2 l'aggiunge...
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOTabGen(), tg);
			
			// Se la tab è nel vTablesPlayAlarm...
			if (playAlarm == false){
				// Only inserts can raise the alarm, and the check uses the row's tabname field.
				// Once playAlarm is true the check is skipped for the rest of the instance's life.
				if (vTablesPlayAlarm.contains(tg.getTabName())){
					playAlarm = true;
				}
			}
		}
	}
	
	//=============================================================================
	// 	insertUpdateRecord_TabGenFirstSegment
	//=============================================================================
	private void insertUpdateRecord_TabGenFirstSegment(int opCode, String fieldList, String fieldValue){
		FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);

		// isupdated is the only integer column and sits fourth, matching the TabGenFirstSegment
		// constructor.
		TabGenFirstSegment tgs1 = new TabGenFirstSegment(
                fieldsValueUtil.getValueString("reckey"),
                fieldsValueUtil.getValueString("rectype"),
                fieldsValueUtil.getValueString("tabname"),
                fieldsValueUtil.getValueInt("isupdated"),
                fieldsValueUtil.getValueString("val01"),
                fieldsValueUtil.getValueString("val02"),
                fieldsValueUtil.getValueString("val03"),
                fieldsValueUtil.getValueString("val04"),
                fieldsValueUtil.getValueString("val05"),
                fieldsValueUtil.getValueString("val06"),
                fieldsValueUtil.getValueString("val07"),
                fieldsValueUtil.getValueString("val08"),
                fieldsValueUtil.getValueString("val09"),
                fieldsValueUtil.getValueString("val10")
        );
		// Se code == 3 la rimuove...
		if (opCode == 3){
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenFirstSegment(), tgs1);
		}else
		// Se code = 1 o 2 l'aggiunge...
		{
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenFirstSegment(), tgs1);
		}
	}
	
	//=============================================================================
	// 	insertUpdateRecord_TabGenExt
	//=============================================================================
    private void insertUpdateRecord_TabGenExt(int opCode, String fieldList, String fieldValue){
        FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);

		// Nine positional arguments; reordering them would silently store values in the wrong
		// columns.
		TabGenExt tge = new TabGenExt(fieldsValueUtil.getValueString("tabname"),fieldsValueUtil.getValueString("reckey"),fieldsValueUtil.getValueInt("idd"),fieldsValueUtil.getValueString("defvalue"),fieldsValueUtil.getValueInt("flag1"),fieldsValueUtil.getValueInt("flag2"),fieldsValueUtil.getValueInt("flag3"),fieldsValueUtil.getValueString("flag4"),fieldsValueUtil.getValueString("flag5"));
		// Se code == 3 la rimuove...
		if (opCode == 3){
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenExt(), tge);
		}else
		// Se code = 1 o 2 l'aggiunge...
		{
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenExt(), tge);
		}
	}	
	
	//=============================================================================
	// 	insertUpdateRecord_TabGenDef
	//=============================================================================
    private void insertUpdateRecord_TabGenDef(int opCode, String fieldList, String fieldValue){
        FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);

		// New or deleted TabGenDef rows here do not update vTablesPlayAlarm, which is read only in
		// the constructor.
		TabGenDef tgd = new TabGenDef(fieldsValueUtil.getValueString("tabname"),fieldsValueUtil.getValueString("tabdesc"),fieldsValueUtil.getValueInt("flag1"),fieldsValueUtil.getValueInt("flag2"),fieldsValueUtil.getValueInt("flag3"),fieldsValueUtil.getValueString("flag4"),fieldsValueUtil.getValueString("flag5"),fieldsValueUtil.getValueInt("idxvalkey"),fieldsValueUtil.getValueString("descval01"),fieldsValueUtil.getValueString("descval02"),fieldsValueUtil.getValueString("descval03"),fieldsValueUtil.getValueString("descval04"),fieldsValueUtil.getValueString("descval05"),fieldsValueUtil.getValueString("descval06"),fieldsValueUtil.getValueString("descval07"),fieldsValueUtil.getValueString("descval08"),fieldsValueUtil.getValueString("descval09"),fieldsValueUtil.getValueString("descval10"),fieldsValueUtil.getValueString("descval11"),fieldsValueUtil.getValueString("descval12"),fieldsValueUtil.getValueString("descval13"),fieldsValueUtil.getValueString("descval14"),fieldsValueUtil.getValueString("descval15"),fieldsValueUtil.getValueString("descval16"),fieldsValueUtil.getValueString("descval17"),fieldsValueUtil.getValueString("descval18"),fieldsValueUtil.getValueString("descval19"),fieldsValueUtil.getValueString("descval20"));
		// Se code == 3 la rimuove...
		if (opCode == 3){
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenDef(), tgd);
		}else
		// Se code = 1 o 2 l'aggiunge...
		{
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenDef(), tgd);
		}
	}
	
	//=============================================================================
	// 	insertUpdateRecord_ConfigTable
	//=============================================================================
    private void insertUpdateRecord_ConfigTable(int opCode, String fieldList, String fieldValue){
        FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);
		// A config row is just a parameter name and value.
		Config config = new Config(
		        fieldsValueUtil.getValueString("paramname"),
                fieldsValueUtil.getValueString("paramvalue")
        );
		// Se code == 3 la rimuove...
		if (opCode == 3){
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOConfig(), config);
		}else
		// Se code = 1 o 2 l'aggiunge...
		{
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOConfig(), config);
		}
	}

	//=============================================================================
	// 	insertUpdateRecord_TabGenAcq
	//=============================================================================
    private void insertUpdateRecord_TabGenAcq(int opCode, String fieldList, String fieldValue){
        FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);
        // The custom fields follow the constructor's order, with custom10 second, not in numeric
        // order.
        TabGenAcq _tabgenacq = new TabGenAcq(
                fieldsValueUtil.getValueString("custom1"),
                fieldsValueUtil.getValueString("custom10"),
                fieldsValueUtil.getValueString("custom2"),
                fieldsValueUtil.getValueString("custom3"),
                fieldsValueUtil.getValueString("custom4"),
                fieldsValueUtil.getValueString("custom5"),
                fieldsValueUtil.getValueString("custom6"),
                fieldsValueUtil.getValueString("custom7"),
                fieldsValueUtil.getValueString("custom8"),
                fieldsValueUtil.getValueString("custom9"),
                fieldsValueUtil.getValueString("descrizione"),
                fieldsValueUtil.getValueInt("acqorder"),
                fieldsValueUtil.getValueInt("idacq"),
                fieldsValueUtil.getValueInt("idgracq"),
                fieldsValueUtil.getValueInt("readonly"),
                fieldsValueUtil.getValueInt("tipo")
        );

        // Se code == 3 la rimuove...
        if (opCode == 3){
            deleteHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenAcq(), _tabgenacq);
        }else
        // Se code = 1 o 2 l'aggiunge...
        {
            insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenAcq(), _tabgenacq);
        }

	}

    //=============================================================================
    // 	insertUpdateRecord_Translation
    //=============================================================================
    private void insertUpdateRecord_Translation(int opCode, String fieldList, String fieldValue){
        FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);
        // The string columns come first and the integer ids last, matching the Translation
        // constructor.
        Translation _translation = new Translation(
                fieldsValueUtil.getValueString("custom1"),
                fieldsValueUtil.getValueString("custom2"),
                fieldsValueUtil.getValueString("custom3"),
                fieldsValueUtil.getValueString("custom4"),
                fieldsValueUtil.getValueString("custom5"),
                fieldsValueUtil.getValueString("lang"),
                fieldsValueUtil.getValueString("translation"),
                fieldsValueUtil.getValueInt("id"),
                fieldsValueUtil.getValueInt("idt"),
                fieldsValueUtil.getValueInt("tipo")
        );

        // Se code == 3 la rimuove...
        if (opCode == 3){
            deleteHelper(AppDb.getInstance().getDAOFactory().getDAOTranslation(), _translation);
        }else
        // Se code = 1 o 2 l'aggiunge...
        {
            insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOTranslation(), _translation);
        }

    }

    //=============================================================================
    // 	insertUpdateRecord_Script
    //=============================================================================
    private void insertUpdateRecord_Script(int opCode, String fieldList, String fieldValue){
        FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);
        // The five custom strings and the script text come before the four integer columns,
        // matching the MdcScript constructor.
        MdcScript _script = new MdcScript(
                fieldsValueUtil.getValueString("custom1"),
                fieldsValueUtil.getValueString("custom2"),
                fieldsValueUtil.getValueString("custom3"),
                fieldsValueUtil.getValueString("custom4"),
                fieldsValueUtil.getValueString("custom5"),
                fieldsValueUtil.getValueString("script"),
                fieldsValueUtil.getValueInt("idd"),
                fieldsValueUtil.getValueInt("idq"),
                fieldsValueUtil.getValueInt("idref"),
                fieldsValueUtil.getValueInt("type")
        );

        // Se code == 3 la rimuove...
        if (opCode == 3){
            deleteHelper(AppDb.getInstance().getDAOFactory().getDAOScript(), _script);
        }else
        // Se code = 1 o 2 l'aggiunge...
        {
            insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOScript(), _script);
        }

    }


	//=============================================================================
	// getTableNamesOfTabGenAppendDataAlarm
	//============================================================================= 	
	private Vector getTableNamesOfTabGenAppendDataAlarm(){
		// Returns an empty vector when there are no TabGenDef records. If reading fails, it
		// returns whatever names were collected before the exception, which is logged.
		Vector vRet = new Vector();
		try{
			
			Vector vData = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord();
			if (vData != null){
				TabGenDef tgd = null;
				int s = vData.size();
				for (int i=0; i<s; i++){
					tgd = (TabGenDef)vData.elementAt(i);
					// Only definitions flagged to play an alarm on appended records contribute
					// their table name.
					if (tgd.isPlayAllarmWhenAppendRecord())
						vRet.addElement(tgd.getTabName());
				}
			}
			
		}catch (Exception E){
			Log.printException("InputReader.getTableNamesOfTabGenAppendDataAlarm", E);
		}
		
		return vRet;
	}	
}
