/*
 * Manages the app's single SQLite database through a lazily created singleton. Each time it opens,
 * it first copies the existing database file into a timestamped backup under the private files
 * folder, then opens the database for writing through a SQLiteOpenHelper. The helper builds the
 * whole schema on a fresh install and applies cumulative per-version patches when the stored
 * schema version is below DATABASE_VERSION. Public DAOTableDesc constants describe each table's
 * id, name, column list and modification column for the DAO layer, and getDAOFactory hands out one
 * factory per instance whose DAOs are closed together with the database. Calling close resets the
 * singleton, so the next getInstance reopens the file and makes another backup.
 */
package com.belsaro.mdc.android.app;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.belsaro.android.lib.db.DAOTableDesc;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.FileUtil;
import com.belsaro.mdc.android.dao.ADAOFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 
 * This class is an database manager, used as a singleton.  It creates and handles access to a SQLite database.
 */
public class AppDb {	
	// Database property
	// database is usually stored in database folder
	// backup is created with a date suffix under the app private files folder
	private static final boolean BACKUP_DB = true;
	/**
	 * File name given to the open helper and also used to build the path of the live file that
	 * backup copies; changing it makes the helper create a new, empty database under the new name
	 * rather than rename the existing one.
	 */
	private static final String DATABASE_NAME = "mdcdb.db";
	/**
	 * This and the next constant are used only for backup file names: backup joins them as prefix
	 * + "_" + a yyyyMMdd-HHmmss timestamp + "." + suffix, so with these values a backup is named
	 * mdcdb_<timestamp>.db.
	 */
	private static final String DATABASE_PREFIX_NAME = "mdcdb";	
	private static final String DATABASE_SUFFIX_NAME = "db";	
	/**
	 * Schema version handed to SQLiteOpenHelper; when a device's stored version is lower,
	 * onUpgrade runs with the stored value as oldVersion. Raising it needs a matching "if
	 * (oldVersion < N)" block in onUpgrade and the same change in onCreate, or fresh installs and
	 * upgraded installs end up with different schemas.
	 */
	private static final int DATABASE_VERSION = 13;
	
	// Tables property
	public static final DAOTableDesc TABLE_ANSWERS = new DAOTableDesc(1, "answers", " dttime,val,idd,idgr,idq,modified", "modified");
	/**
	 * Each descriptor gives a numeric table id, the table name, a comma-separated column list and
	 * the name of the column used as the modification marker; every listed column must exist in
	 * the matching CREATE statement inside DbOpenHelper.
	 */
	public static final DAOTableDesc TABLE_ANSWERSEXT = new DAOTableDesc(2, "answersext", " keyval,val01,val02,val03,val04,val05,val06,val07,val08,val09,val10,idd,idgr,idq,progressivo,modified", "modified");
	public static final DAOTableDesc TABLE_ANSWERSGROUPS = new DAOTableDesc(3, "answersgroups", " dttimeend,dttimestart,idgr,idq,modified", "modified");
	public static final DAOTableDesc TABLE_ANSWERSITEMS = new DAOTableDesc(4, "answersitems", " descrizione,varreturn,idi,idri,itemorder,modified", "modified");
	public static final DAOTableDesc TABLE_CONFIGTABLE = new DAOTableDesc(5, "configtable", " paramname,paramvalue,modified", "modified");
	public static final DAOTableDesc TABLE_GPSTRACKER = new DAOTableDesc(6, "gpstracker", " millis,altitude,direction,distance,latitude,longitude,speed,modified", "modified");
	public static final DAOTableDesc TABLE_QUESTIONNAIRES = new DAOTableDesc(7, "questionnaires", " descrizione,lang,enable,idq,modified", "modified");
	public static final DAOTableDesc TABLE_QUESTIONNAIRESEXT = new DAOTableDesc(8, "questionnairesext", " flag4,flag5,img,flag1,flag2,flag3,idq,modified", "modified");
	public static final DAOTableDesc TABLE_QUESTIONNAIRESGROUPS = new DAOTableDesc(9, "questionnairesgroups", "descrizione,flag4,flag5,idqlist,img,flag1,flag2,flag3,idqg,modified", "modified");
	public static final DAOTableDesc TABLE_QUESTIONNAIRESDRAFTS = new DAOTableDesc(10, "questionnairesdrafts", "custom1,custom10,custom2,custom3,custom4,custom5,custom6,custom7,custom8,custom9,datetime,descrizione,iddr,idq,modified", "modified");
	/**
	 * The list uses lower case names such as condizionep1 and azionep1 while QUESTIONS_CREATE
	 * declares condizioneP1 and azioneP1; SQLite column names are case-insensitive, so both refer
	 * to the same columns.
	 */
	public static final DAOTableDesc TABLE_QUESTIONS = new DAOTableDesc(11, "questions", " azione,azioneelse,azioneelsep1,azioneelsep2,azionep1,azionep2,condizione,condizionep1,condizionep2,condizioneval,descrizione,valdef,idd,idq,idri,qorder,required,tipo,modified", "modified");
	public static final DAOTableDesc TABLE_QUESTIONSACTIONS = new DAOTableDesc(12, "questionsactions", "action,actionp1,actionp2,custom1,custom10,custom2,custom3,custom4,custom5,custom6,custom7,custom8,custom9,descrizione,img,ida,idd,idq,modified", "modified");
	public static final DAOTableDesc TABLE_TABGEN = new DAOTableDesc(13, "tabgen", " reckey,tabname,val01,val02,val03,val04,val05,val06,val07,val08,val09,val10,val11,val12,val13,val14,val15,val16,val17,val18,val19,val20,modified", "modified");
	/**
	 * Every column of tabgens1 carries an s1_ prefix, so here the modification column is
	 * s1_modified rather than modified.
	 */
	public static final DAOTableDesc TABLE_TABGEN_FIRST_SEGMENT = new DAOTableDesc(14, "tabgens1", " s1_reckey,s1_rectype,s1_tabname,s1_isupdated,s1_val01,s1_val02,s1_val03,s1_val04,s1_val05,s1_val06,s1_val07,s1_val08,s1_val09,s1_val10,s1_modified", "s1_modified");
	public static final DAOTableDesc TABLE_TABGENACQ = new DAOTableDesc(15, "tabgenacq", "custom1,custom10,custom2,custom3,custom4,custom5,custom6,custom7,custom8,custom9,descrizione,acqorder,idacq,idgracq,readonly,tipo,modified", "modified");
	public static final DAOTableDesc TABLE_TABGENDEF = new DAOTableDesc(16, "tabgendef", " descval01,descval02,descval03,descval04,descval05,descval06,descval07,descval08,descval09,descval10,descval11,descval12,descval13,descval14,descval15,descval16,descval17,descval18,descval19,descval20,flag4,flag5,tabdesc,tabname,flag1,flag2,flag3,idxvalkey,modified", "modified");
	public static final DAOTableDesc TABLE_TABGENEXT = new DAOTableDesc(17, "tabgenext", " defvalue,flag4,flag5,reckey,tabname,flag1,flag2,flag3,idd,modified", "modified");
	public static final DAOTableDesc TABLE_FILETOSEND = new DAOTableDesc(18, "filetosend", " filepath,idd,idgr,idq,filetype,modified", "modified");
	public static final DAOTableDesc TABLE_UID = new DAOTableDesc(19, "uid", " uidname,uid,modified", "modified");	
	public static final DAOTableDesc TABLE_TRANSLATIONS = new DAOTableDesc(20, "translations", "custom1,custom2,custom3,custom4,custom5,lang,translation,id,idt,tipo,modified", "modified");	
	public static final DAOTableDesc TABLE_SCRIPTS = new DAOTableDesc(21, "scripts", "custom1,custom2,custom3,custom4,custom5,script,idd,idq,idref,type,modified", "modified");
	public static final DAOTableDesc TABLE_PARAMTABLE = new DAOTableDesc(22, "paramtable", "custom1,custom2,custom3,custom4,custom5,paramcategory,paramname,paramvalue,custom6,custom7,custom8,custom10,custom9,modified", "modified");	

	// Calendar events table property (separate numbering)
	public static final DAOTableDesc TABLE_CALENDAREVENTS = new DAOTableDesc(1, "calendarevents", "color,custom1,custom2,custom3,custom4,custom5,description,endmillis,eventkey,idi,reckey,sourcereckey,sourcetabname,startmillis,tabname,title,deleted,flag1,flag2,flag3,idd,idq,idri,progressivo,modified", "modified");		

	// Singleton property
	private static AppDb me = null;
	
	// Sqlite database property
	private SQLiteDatabase sqLiteDb = null;
	private DbOpenHelper dbHelper = null;

	// DAOFactory property
	private DAOFactory daoFactory = null;
	
	/** Costructor **/
	private AppDb() throws Exception{
		// Opening happens inside the constructor, so a backup copy and the create or upgrade of
		// the schema both run before getInstance hands out the first instance; any exception from
		// them reaches getInstance.
		_init(true);
	}	
	
	/** Private initializator **/
	private void _init(boolean create) throws Exception{
		// 1.Open the database
		open();
		// 2.Write some log message
		Log.println("AppDb - "+ (create ? "Created" : "Initialized") +" succesfuly.");
	}	
	
	/** Get an instance of this class (singleton pattern) **/
	public static AppDb getInstance(){
		// me is null both before the first call and after close(), so either case builds a new
		// instance, which again backs up and reopens the database file.
		if (me == null){
			try{				
				me = new AppDb();
			}catch (Exception E) {
				// The exception is thrown before the assignment, so me stays null, this method
				// returns null and the next call tries again from scratch; callers must handle a
				// null result.
				Log.println("AppDb - getInstance() failed.");
				Log.printException(me, E);
			}
		}
		return me;
	}	
	
	/** Open the database **/
	private void open() throws Exception{		
		// 1.Prepare db (manage backup)
		backup();	
		// 2.Open the helper
		DbOpenHelper dbHelper = new DbOpenHelper(App.getInstance());
		// getWritableDatabase inside openDataBase is where SQLiteOpenHelper creates the file and
		// runs onCreate, or runs onUpgrade when the stored version is below DATABASE_VERSION. The
		// backup above has already copied the file, so the latest backup holds the schema as it
		// was before any upgrade run here.
		sqLiteDb = dbHelper.openDataBase();			
		// 3.Write some log message
		Log.println("AppDb - DB OPEN");		
	}
	
	/** Close the database and all its DAO objects **/
	public void close() throws Exception{		
		// 1.Close all dao objects
		if (daoFactory != null){
			// DAOs are closed before the database so none keeps working on a closed handle;
			// daoFactory exists only if getDAOFactory was called on this instance. After close,
			// this object should not be reused: getSqliteDb still returns the now closed handle,
			// and the next getInstance builds a fresh AppDb with its own factory.
			daoFactory.closeAll();
		}
		// 2.Close the db
		sqLiteDb.close();
		// 3.Reset singleton to force new instance 
		me = null;
		// 4.Write some log message
		Log.println("AppDb - DB CLOSED");		
	}	
	
	/** Return the underlying sqlite database **/
	public SQLiteDatabase getSqliteDb(){
		// Returns the handle opened in the constructor; it is the same object for the whole life
		// of this instance, and it is closed once close() has run.
		return sqLiteDb;
	}	
	
	/** Return the DAO factory, creating it on first use **/
	public DAOFactory getDAOFactory(){
		// Created on first request and reused afterwards, so all DAOs obtained through this
		// instance share one factory, which close() can shut down with closeAll.
		if (daoFactory == null){
			daoFactory = new DAOFactory();
		}
		return daoFactory;
	}
	
	/** Delete all backup files and the backup folder **/
	public void clearBackup(){
		// Same folder that backup writes to; the next backup recreates it with mkdirs if it was
		// removed here.
		File fileBackupDir = new File(App.getInstance().getFilesDir().getAbsolutePath()+ "/mdc/backup");
		if (fileBackupDir.exists()){
			// listFiles returns null on an I/O error or when the path is not a directory, hence
			// the null check before the loop.
			File[] files = fileBackupDir.listFiles();
			if (files != null){
				for (int i=0; i < files.length;i++){
					files[i].delete();
				}
			}
			// A directory can only be deleted once it is empty, so this runs after the loop. The
			// boolean results are ignored: a subdirectory or an undeletable file leaves the folder
			// in place without any notice.
			fileBackupDir.delete();
		}	
	}
	
	/** backup make a copy of the entire database under the app private files folder **/
	public boolean backup(){		
		// Result flag
		boolean rc = false;
		// Declare a date formatter
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
		// Database file
		File file = new File(Environment.getDataDirectory() + "/data/" + App.getInstance().getPackageName() + "/databases/" + DATABASE_NAME);
		// Backup destination folder
		File fileBackupDir = new File(App.getInstance().getFilesDir().getAbsolutePath()+ "/mdc/backup");	
		// The folder is created even when there is no database file yet, so a first install ends
		// up with an empty backup folder.
		if (!fileBackupDir.exists()){
			fileBackupDir.mkdirs();
		}		
		// On a fresh install the file does not exist yet because open() calls backup before the
		// helper creates it, so nothing is copied and the method returns false.
		if (file.exists()) {
			// Define the backup filename 						
			String prefixName = DATABASE_PREFIX_NAME;
			// The timestamp has one-second resolution, so two backups made within the same second
			// get the same file name; createNewFile then simply returns false and the second call
			// reuses that name.
			String prefixDate = "_" + sdf.format(new Date()) + ".";
			String suffixName = DATABASE_SUFFIX_NAME;			
			File fileBackup = new File(fileBackupDir , prefixName + prefixDate + suffixName);
			// Make copy of file
			if (BACKUP_DB){
				// rc becomes true only if createNewFile and FileUtil.copyfile both complete
				// without throwing. An exception from the copy is logged and swallowed, so a
				// failed copy does not stop open() from going on to open the database.
				try{ 					
					fileBackup.createNewFile();
					FileUtil.copyfile(file, fileBackup);	
					rc = true;
				}catch(Exception E){Log.printException(this, E);}	
				// This line is logged after the attempt whether or not the copy worked; the return
				// value is what tells whether a backup was written.
				Log.println("DB copied "+fileBackup.getAbsolutePath()); 
			}
		}		
		// True only when a backup file was written during this call; false when the database file
		// was absent or the copy threw.
		return rc;
	}
	
	/** Helper class: create/open db and create tables **/
	private class DbOpenHelper extends SQLiteOpenHelper {

		/** Constructor **/ 
		DbOpenHelper(Context context) {
			// The null cursor factory selects default cursors; the name and version passed here
			// decide which file is opened and whether onCreate or onUpgrade runs.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/** Open the database for writing **/
		public SQLiteDatabase openDataBase() throws SQLException {
			// Opening for writing triggers create or upgrade on first use and throws SQLException
			// if the file cannot be opened; open() lets that propagate, which makes getInstance
			// return null.
			return this.getWritableDatabase();
		}	

		/** Create database tables **/
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database does not exist yet, and onUpgrade is not called for such
			// installs, so this method alone must build the full current schema. All statements
			// are logged first and then executed.
			Log.println("creating db...");
			
			Log.println(ANSWERS_CREATE);
			Log.println(ANSWERSEXT_CREATE);
			Log.println(ANSWERSGROUPS_CREATE);
			Log.println(ANSWERSITEMS_CREATE);
			Log.println(CONFIG_CREATE);
			Log.println(GPSTRACKER_CREATE);
			Log.println(QUESTIONNAIRES_CREATE);
			Log.println(QUESTIONNAIRESEXT_CREATE);
			Log.println(QUESTIONNAIRESGROUPS_CREATE);
			Log.println(QUESTIONNAIRESDRAFTS_CREATE);
			Log.println(QUESTIONS_CREATE);
			Log.println(QUESTIONSACTIONS_CREATE);
			Log.println(TABGEN_CREATE);
			Log.println(TABGENS1_CREATE);
			Log.println(TABGENDEF_CREATE);
			Log.println(TABGENEXT_CREATE);
			Log.println(TABGENACQ_CREATE);
			Log.println(FILETOSEND_CREATE);
			Log.println(UUID_CREATE);
			Log.println(TRANSLATIONS_CREATE);
			Log.println(SCRIPTS_CREATE);
			Log.println(PARAMTABLE_CREATE);
			Log.println(CALENDAREVENTS_CREATE);
			
			// Order matters because each index must follow its table: TABGEN_INDEX_01 comes after
			// TABGEN_CREATE and the two tabgenext indexes after TABGENEXT_CREATE. SQLiteOpenHelper
			// runs onCreate inside a transaction, so an exception here propagates, the version is
			// not recorded and creation is attempted again on the next open.
			db.execSQL(ANSWERS_CREATE);
			db.execSQL(ANSWERSEXT_CREATE);
			db.execSQL(ANSWERSGROUPS_CREATE);
			db.execSQL(ANSWERSITEMS_CREATE);
			db.execSQL(CONFIG_CREATE);
			db.execSQL(GPSTRACKER_CREATE);
			db.execSQL(QUESTIONNAIRES_CREATE);
			db.execSQL(QUESTIONNAIRESEXT_CREATE);
			db.execSQL(QUESTIONNAIRESGROUPS_CREATE);
			db.execSQL(QUESTIONNAIRESDRAFTS_CREATE);			
			db.execSQL(QUESTIONS_CREATE);
			db.execSQL(QUESTIONSACTIONS_CREATE);
			db.execSQL(TABGEN_CREATE);
			db.execSQL(TABGEN_INDEX_01);
			db.execSQL(TABGENS1_CREATE);			
			db.execSQL(TABGENDEF_CREATE);
			db.execSQL(TABGENEXT_CREATE);
			db.execSQL(TABGENEXT_INDEX_1);
			db.execSQL(TABGENEXT_INDEX_2);
			db.execSQL(TABGENACQ_CREATE);
			db.execSQL(FILETOSEND_CREATE);
			db.execSQL(UUID_CREATE);
			db.execSQL(TRANSLATIONS_CREATE);
			db.execSQL(SCRIPTS_CREATE);
			db.execSQL(PARAMTABLE_CREATE);
			db.execSQL(CALENDAREVENTS_CREATE);
			
			Log.println("Db created");
		}
		
		/** Upgrade database tables **/
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			/** Version 2 **/
			if (oldVersion < 2){
				// patch create the tabgens1 table
				try{					
					// Blocks are cumulative and checked in ascending order: an install at version
					// 9 runs the blocks for 10, 11 and 13, while version 1 runs all of them. Each
					// statement sits in its own try/catch that only logs, so a failing step does
					// not stop the later ones, and the helper still records the new version at the
					// end. No statement is tied to versions 4 or 12.
					Log.println(TABGENS1_CREATE);			
					db.execSQL(TABGENS1_CREATE);
				}catch(Exception EUpdDb){Log.printException(this, EUpdDb);}				
			}
			/** Version 3 **/
			if (oldVersion < 3){
				// patch 1 drop and recreate the tabgenext table
				try{
					// Dropping tabgenext discards all its rows; the table is then rebuilt with the
					// current columns and primary key (tabname,reckey,idd). If the drop fails, the
					// create below also fails because the table still exists, and both errors are
					// only logged.
					Log.println(TABGENEXT_DROP);
					db.execSQL(TABGENEXT_DROP);		
				}catch(Exception EUpdDb){Log.printException(this, EUpdDb);}
				try{					
					Log.println(TABGENEXT_CREATE);			
					db.execSQL(TABGENEXT_CREATE);
				}catch(Exception EUpdDb){Log.printException(this, EUpdDb);}				
			}
			
			/** Version 5 **/
			if (oldVersion < 5){
				// patch create QUESTIONNAIRESGROUPS_CREATE table
				try{
					Log.println(QUESTIONNAIRESGROUPS_CREATE);
					db.execSQL(QUESTIONNAIRESGROUPS_CREATE);		
				}catch(Exception EUpdDb){Log.printException(this, EUpdDb);}
				// patch drop and recreate the tabgenacq table
				try{
					// tabgenacq is dropped and recreated from the current definition, so any rows
					// it held are lost on installs older than 5.
					Log.println(TABGENACQ_DROP);
					db.execSQL(TABGENACQ_DROP);		
				}catch(Exception EUpdDb){Log.printException(this, EUpdDb);}
				try{					
					Log.println(TABGENACQ_CREATE);			
					db.execSQL(TABGENACQ_CREATE);
				}catch(Exception EUpdDb){Log.printException(this, EUpdDb);}				
				try{
					// For installs that passed the version 3 block in this same call, tabgenext
					// has just been rebuilt; for installs at 3 or 4 the indexes go onto the
					// existing table. CREATE INDEX has no IF NOT EXISTS here, so an index that
					// already exists makes the statement fail and the error is only logged.
					Log.println(TABGENEXT_INDEX_1);					
					db.execSQL(TABGENEXT_INDEX_1);
				}catch(Exception EUpdDb){Log.printException(this, EUpdDb);}
				try{
					Log.println(TABGENEXT_INDEX_2);					
					db.execSQL(TABGENEXT_INDEX_2);
				}catch(Exception EUpdDb){Log.printException(this, EUpdDb);}
				try{
					// TABGEN_INDEX_01 is also executed in onCreate, so databases created fresh at
					// version 5 or later already have it and never reach this block.
					Log.println(TABGEN_INDEX_01);					
					db.execSQL(TABGEN_INDEX_01);
				}catch(Exception EUpdDb){Log.printException(this, EUpdDb);}
			}

			/** Version 6 **/
			if (oldVersion < 6){
				// patch create QUESTIONNAIRESDRAFTS_CREATE table
				try{
					Log.println(QUESTIONNAIRESDRAFTS_CREATE);
					// Version 6 adds two tables with no data migration; each create runs in its
					// own try so a failure of one does not skip the other.
					db.execSQL(QUESTIONNAIRESDRAFTS_CREATE);		
				}catch(Exception EUpdDb){Log.printException(this, EUpdDb);}
				// patch create QUESTIONSACTIONS_CREATE table
				try{
					Log.println(QUESTIONSACTIONS_CREATE);
					db.execSQL(QUESTIONSACTIONS_CREATE);		
				}catch(Exception EUpdDb){Log.printException(this, EUpdDb);}
			}

			/** Version 7 **/
			if (oldVersion < 7){
				// patch create TRANSLATIONS_CREATE table
				try{
					Log.println(TRANSLATIONS_CREATE);
					// Each upgrade patch reuses the same CREATE constant as onCreate, so editing a
					// CREATE constant changes both fresh installs and this upgrade path, but not
					// databases that are already past this version.
					db.execSQL(TRANSLATIONS_CREATE);		
				}catch(Exception EUpdDb){Log.printException(this, EUpdDb);}
			}
			
			/** Version 8 **/
			if (oldVersion < 8){
				// patch create SCRIPTS_CREATE table
				try{
					Log.println(SCRIPTS_CREATE);
					db.execSQL(SCRIPTS_CREATE);		
				}catch(Exception EUpdDb){Log.printException(this, EUpdDb);}
			}			

			/** Version 9 **/
			if (oldVersion < 9){
				// patch create FILETOSEND_CREATE table
				try{
					Log.println(FILETOSEND_CREATE);
					db.execSQL(FILETOSEND_CREATE);		
				}catch(Exception EUpdDb){Log.printException(this, EUpdDb);}
			}
			
			/** Version 10 **/
			if (oldVersion < 10){
				// patch create PARAMTABLE_CREATE table
				try{
					Log.println(PARAMTABLE_CREATE);
					db.execSQL(PARAMTABLE_CREATE);		
				}catch(Exception EUpdDb){Log.printException(this, EUpdDb);}
			}
			
			/** Version 11 **/
			if (oldVersion < 11){
				// patch create CALENDAREVENTS table
				try{
					Log.println(CALENDAREVENTS_CREATE);
					// For installs below 11, calendarevents is created here and then dropped and
					// recreated by the version 13 block in the same call, ending with the current
					// definition either way.
					db.execSQL(CALENDAREVENTS_CREATE);		
				}catch(Exception EUpdDb){Log.printException(this, EUpdDb);}
			}
			
			/** Version 13 **/
			if (oldVersion < 13){
				// patch drop and recreate CALENDAREVENTS table
				try{
					Log.println(CALENDAREVENTS_DROP);
					// Dropping calendarevents loses every stored event on installs at 11 or 12;
					// the recreated table follows CALENDAREVENTS_CREATE, keyed by eventkey alone.
					db.execSQL(CALENDAREVENTS_DROP);		
				}catch(Exception EUpdDb){Log.printException(this, EUpdDb);}
				try{
					Log.println(CALENDAREVENTS_CREATE);
					db.execSQL(CALENDAREVENTS_CREATE);		
				}catch(Exception EUpdDb){Log.printException(this, EUpdDb);}
			}
			
			// newVersion always equals DATABASE_VERSION here, since the only constructor passes
			// that constant to the helper.
			Log.println("Db updated from : " + oldVersion + " to: " + newVersion);
		}		
		
		@Override
		public void onOpen(SQLiteDatabase db) {			
		}
		
		
		// SQLite TABLE STATEMENT
		
		private static final String ANSWERS_TABLENAME = "answers";
		/**
		 * INT(11), VARCHAR(n) and similar type names only set SQLite type affinity: INT(11) gives
		 * INTEGER and VARCHAR gives TEXT, while the lengths are not enforced, so a val longer than
		 * 450 characters is stored whole. Columns of a composite PRIMARY KEY without NOT NULL may
		 * hold NULL in SQLite, so idq, idgr or idd can be NULL unless callers prevent it.
		 */
		private static final String ANSWERS_CREATE = "CREATE TABLE " + ANSWERS_TABLENAME + 
				"(idq INT(11)," +		// Fields that identify the record
				"idgr INT(11)," +
				"idd INT(11)," +
				"val VARCHAR(450)," +
				"dttime VARCHAR(14)," +
				"modified INT(11)," + 								// Standard modified field
				"PRIMARY KEY\t(idq,idgr,idd))";					// Index definition
		
		private static final String ANSWERSEXT_TABLENAME = "answersext";
		/**
		 * The same idq, idd, idgr triple can appear in several rows, told apart by progressivo,
		 * each carrying its own keyval and up to ten values.
		 */
		private static final String ANSWERSEXT_CREATE = "CREATE TABLE " + ANSWERSEXT_TABLENAME + 
				"(idq INT(11)," + 									// Fields that identify the record
				"idd INT(11)," +
				"idgr INT(11)," +
				"progressivo INT(11)," + 
				"keyval VARCHAR(255)," + 
				"val01 VARCHAR(255)," + 
				"val02 VARCHAR(255)," +
				"val03 VARCHAR(255)," +
				"val04 VARCHAR(255)," +
				"val05 VARCHAR(255)," +
				"val06 VARCHAR(255)," +
				"val07 VARCHAR(255)," +
				"val08 VARCHAR(255)," +
				"val09 VARCHAR(255)," +
				"val10 VARCHAR(255)," +
				"modified INT(11)," + 								// Standard modified field
				"PRIMARY KEY (idq,idd,idgr,progressivo))";		// Index definition
		
		private static final String ANSWERSGROUPS_TABLENAME = "answersgroups";
		private static final String ANSWERSGROUPS_CREATE = "CREATE TABLE " + ANSWERSGROUPS_TABLENAME +
				"(idq INT(11)," +									// Fields that identify the record
				"idgr INT(11)," +
				"dttimestart VARCHAR(14)," +		
				"dttimeend VARCHAR(14)," +		
				"modified INT(11)," + 								// Standard modified field
				"PRIMARY KEY (idq,idgr))";						// Index definition
		
		private static final String ANSWERSITEMS_TABLENAME = "answersitems";
		private static final String ANSWERSITEMS_CREATE = "CREATE TABLE " + ANSWERSITEMS_TABLENAME +
				"(idri INT(11)," +									// Fields that identify the record
				"idi INT(11)," +
				"itemorder INT(11)," +
				"varreturn VARCHAR(10)," +
				"descrizione VARCHAR(255)," +
				"modified INT(11)," + 								// Standard modified field
				"PRIMARY KEY (idri,idi))";						// Index definition
		
		private static final String CONFIG_TABLENAME = "configtable";
		/**
		 * paramname alone is the key, so configtable holds one value per name; a plain INSERT of
		 * an existing name fails on the key.
		 */
		private static final String CONFIG_CREATE = "CREATE TABLE " + CONFIG_TABLENAME + 
				"(paramname VARCHAR(50)," + 						// Fields that identify the record
				"paramvalue VARCHAR(255)," +
				"modified INT(11)," + 								// Standard modified field
				"PRIMARY KEY\t(paramname))";						// Index definition
		
		private static final String GPSTRACKER_TABLENAME = "gpstracker";
		/**
		 * millis is the key but is declared VARCHAR, so its values take TEXT affinity and compare
		 * as strings: "999" sorts after "1000", so ordering by millis is numeric only when all
		 * values have the same number of digits. DOUBLE gives the other columns REAL affinity.
		 */
		private static final String GPSTRACKER_CREATE = "CREATE TABLE " + GPSTRACKER_TABLENAME + 
				"(millis VARCHAR(20)," + 							// Fields that identify the record
				"latitude DOUBLE," +
				"longitude DOUBLE," +
				"distance DOUBLE," +
				"altitude DOUBLE," +
				"speed DOUBLE," +
				"direction DOUBLE," +
				"modified INT(11)," + 								// Standard modified field
				"PRIMARY KEY\t(millis))";							// Index definition
		
		private static final String QUESTIONNAIRES_TABLENAME = "questionnaires"; 
		private static final String QUESTIONNAIRES_CREATE = "CREATE TABLE " + QUESTIONNAIRES_TABLENAME +
				"(idq INT(11)," +									// Fields that identify the record
				"descrizione VARCHAR(250)," +
				"lang VARCHAR(10)," +
				"enable INT(11)," +
				"modified INT(11)," + 								// Standard modified field
				"PRIMARY KEY\t(idq))";							// Index definition
		
		private static final String QUESTIONNAIRESEXT_TABLENAME = "questionnairesext";
		private static final String QUESTIONNAIRESEXT_CREATE = "CREATE TABLE " + QUESTIONNAIRESEXT_TABLENAME +
				"(idq INT(11)," +									// Fields that identify the record
				"img TEXT," +					
				"flag1 INT(11)," +
				"flag2 INT(11)," +
				"flag3 INT(11)," +
				"flag4 VARCHAR(250)," +
				"flag5 VARCHAR(250)," +
				"modified INT(11)," + 								// Standard modified field
				"PRIMARY KEY\t(idq))";							// Index definition
		
		private static final String QUESTIONNAIRESGROUPS_TABLENAME = "questionnairesgroups"; 
		/**
		 * Tables added from version 5 onward use plain INT, NOT NULL key columns and a modified
		 * column defaulting to 0, so inserts that omit modified get 0 instead of NULL.
		 */
		private static final String QUESTIONNAIRESGROUPS_CREATE = "CREATE TABLE " + QUESTIONNAIRESGROUPS_TABLENAME +
				"(idqg INT NOT NULL," +								// Fields that identify the record
				"descrizione VARCHAR(250)," +
				"img TEXT," +
				"idqlist VARCHAR(400)," +
				"flag1 INT," +
				"flag2 INT," +
				"flag3 INT," +
				"flag4 VARCHAR(250)," +
				"flag5 VARCHAR(250)," +
				"modified INT DEFAULT 0," +							// Standard modified field
				"PRIMARY KEY(idqg))";							// Index definition
		private static final String QUESTIONNAIRESGROUPS_DROP = "DROP TABLE "+QUESTIONNAIRESGROUPS_TABLENAME;
		
		private static final String QUESTIONNAIRESDRAFTS_TABLENAME = "questionnairesdrafts";
		private static final String QUESTIONNAIRESDRAFTS_CREATE = "CREATE TABLE " + QUESTIONNAIRESDRAFTS_TABLENAME + "(" +					// Table name
				"idq INT NOT NULL," +							// Fields that identify the record
				"iddr INT NOT NULL," +			
				"datetime VARCHAR(14)," +				
				"descrizione VARCHAR(250)," +
				"custom1 VARCHAR(50)," +
				"custom2 VARCHAR(50)," +
				"custom3 VARCHAR(50)," +
				"custom4 VARCHAR(50)," +
				"custom5 VARCHAR(50)," +
				"custom6 VARCHAR(50)," +
				"custom7 VARCHAR(50)," +
				"custom8 VARCHAR(50)," +
				"custom9 VARCHAR(50)," +
				"custom10 VARCHAR(50)," +
				"modified INT DEFAULT 0," +												// Standard modified field
				"PRIMARY KEY(iddr,idq))";
		
		private static final String QUESTIONS_TABLENAME = "questions"; 
		private static final String QUESTIONS_CREATE = "CREATE TABLE " + QUESTIONS_TABLENAME + 
				"(idq INT(11)," +									// Fields that identify the record
				"idd INT(11)," +
				"descrizione VARCHAR(250)," +
				"tipo INT(11)," +
				"idri INT(11)," +
				"qorder INT(11)," +
				"valdef VARCHAR(250)," +
				"required INT(11)," +
				"condizioneval VARCHAR(15)," +
				"condizione VARCHAR(100)," +
				"condizioneP1 VARCHAR(50)," +
				"condizioneP2 VARCHAR(50)," +
				"azione VARCHAR(10)," +
				"azioneelse VARCHAR(10)," +
				"azioneP1 VARCHAR(50)," +
				"azioneP2 VARCHAR(50)," +
				"azioneelseP1 VARCHAR(50)," +
				"azioneelseP2 VARCHAR(50)," +				
				"modified INT(11)," + 								// Standard modified field
				"PRIMARY KEY\t(idq,idd))";						// Index definition
		
		private static final String QUESTIONSACTIONS_TABLENAME = "questionsactions";
		/**
		 * action and descrizione are NOT NULL without a default, so every insert into
		 * questionsactions must supply both, along with the three key columns.
		 */
		private static final String QUESTIONSACTIONS_CREATE = "CREATE TABLE " + QUESTIONSACTIONS_TABLENAME + "(" +					// Table name
				"idq INT NOT NULL," +							// Fields that identify the record
				"idd INT NOT NULL," +			
				"ida INT NOT NULL," +				
				"action VARCHAR(50) NOT NULL," +
				"actionp1 VARCHAR(50)," +
				"actionp2 VARCHAR(50)," +
				"descrizione VARCHAR(50) NOT NULL," +
				"img TEXT," +
				"custom1 VARCHAR(50)," +
				"custom2 VARCHAR(50)," +
				"custom3 VARCHAR(50)," +
				"custom4 VARCHAR(50)," +
				"custom5 VARCHAR(50)," +
				"custom6 VARCHAR(50)," +
				"custom7 VARCHAR(50)," +
				"custom8 VARCHAR(50)," +
				"custom9 VARCHAR(50)," +
				"custom10 VARCHAR(50)," +
				"modified INT DEFAULT 0," +												// Standard modified field
				"PRIMARY KEY(ida,idd,idq))";
		
		private static final String TABGEN_TABLENAME = "tabgen";
		private static final String TABGEN_CREATE = "CREATE TABLE " + TABGEN_TABLENAME +
				"(tabname VARCHAR(20)," +							// Fields that identify the record
				"reckey VARCHAR(100)," +
				"val01 VARCHAR(100)," +
				"val02 VARCHAR(100)," +
				"val03 VARCHAR(100)," +
				"val04 VARCHAR(100)," +
				"val05 VARCHAR(100)," +	
				"val06 VARCHAR(100)," +
				"val07 VARCHAR(100)," +	
				"val08 VARCHAR(100)," +									
				"val09 VARCHAR(100)," +									
				"val10 VARCHAR(100)," +								
				"val11 VARCHAR(100)," +														
				"val12 VARCHAR(100)," +									
				"val13 VARCHAR(100)," +									
				"val14 VARCHAR(100)," +	
				"val15 VARCHAR(100)," +	
				"val16 VARCHAR(100)," +	
				"val17 VARCHAR(100)," +	
				"val18 VARCHAR(100)," +	
				"val19 VARCHAR(100)," +	
				"val20 VARCHAR(100)," +	
				"modified INT(11)," + 								// Standard modified field
				"PRIMARY KEY\t(tabname,reckey))";				// Index definition
		/**
		 * Secondary index for lookups filtered by tabname and val01; lookups by (tabname,reckey)
		 * are already served by the primary key.
		 */
		private static final String TABGEN_INDEX_01 = "CREATE INDEX tabgen_01 ON "+ TABGEN_TABLENAME + "(tabname,val01)";
		
		private static final String TABGENS1_TABLENAME = "tabgens1";
		/**
		 * s1_rectype is part of the key, so the same tabname and reckey can appear once per record
		 * type.
		 */
		private static final String TABGENS1_CREATE = "CREATE TABLE " + TABGENS1_TABLENAME +
				"(s1_tabname VARCHAR(20)," +						// Fields that identify the record
				"s1_reckey VARCHAR(100)," +
				"s1_rectype VARCHAR(20)," +
				"s1_isupdated INT(11)," +
				"s1_val01 VARCHAR(255)," +
				"s1_val02 VARCHAR(255)," +
				"s1_val03 VARCHAR(255)," +
				"s1_val04 VARCHAR(255)," +
				"s1_val05 VARCHAR(155)," +	
				"s1_val06 VARCHAR(100)," +
				"s1_val07 VARCHAR(100)," +	
				"s1_val08 VARCHAR(100)," +									
				"s1_val09 VARCHAR(100)," +									
				"s1_val10 VARCHAR(100)," +	
				"s1_modified INT(11)," + 							// Standard modified field
				"PRIMARY KEY\t(s1_tabname,s1_reckey,s1_rectype))";	// Index definition
		
		private static final String TABGENDEF_TABLENAME = "tabgendef";
		/**
		 * tabname is the only key column, so tabgendef holds exactly one definition row per
		 * tabname.
		 */
		private static final String TABGENDEF_CREATE = "CREATE TABLE " + TABGENDEF_TABLENAME +
				"(tabname VARCHAR(20)," + 							// Fields that identify the record
				"tabdesc VARCHAR(30)," +
				"idxvalkey INT(11)," +
				"descval01 VARCHAR(30)," +
				"descval02 VARCHAR(30)," +
				"descval03 VARCHAR(30)," +
				"descval04 VARCHAR(30)," +
				"descval05 VARCHAR(30)," +
				"descval06 VARCHAR(30)," +
				"descval07 VARCHAR(30)," +
				"descval08 VARCHAR(30)," +
				"descval09 VARCHAR(30)," +
				"descval10 VARCHAR(30)," +		
				"descval11 VARCHAR(30)," +
				"descval12 VARCHAR(30)," +
				"descval13 VARCHAR(30)," +
				"descval14 VARCHAR(30)," +
				"descval15 VARCHAR(30)," +
				"descval16 VARCHAR(30)," +
				"descval17 VARCHAR(30)," +
				"descval18 VARCHAR(30)," +
				"descval19 VARCHAR(30)," +
				"descval20 VARCHAR(30)," +	
				"flag1 INT(11)," +
				"flag2 INT(11)," +
				"flag3 INT(11)," +
				"flag4 VARCHAR(255)," +
				"flag5 VARCHAR(255)," +				
				"modified INT(11)," +								// Standard modified field
				"PRIMARY KEY\t(tabname))";						// Index definition
		
		private static final String TABGENEXT_TABLENAME = "tabgenext";
		/**
		 * The key includes idd, so the same tabname and reckey can appear once per idd.
		 */
		private static final String TABGENEXT_CREATE = "CREATE TABLE " + TABGENEXT_TABLENAME +
				"(tabname VARCHAR(20)," +							// Fields that identify the record
				"reckey VARCHAR(100)," +
				"defvalue VARCHAR(250)," +
				"idd INT(11)," +	
				"flag1 INT(11)," +
				"flag2 INT(11)," +
				"flag3 INT(11)," +
				"flag4 VARCHAR(250)," +
				"flag5 VARCHAR(250)," +
				"modified INT(11)," +								// Standard modified field
				"PRIMARY KEY\t(tabname,reckey,idd))";			// Index definition
		private static final String TABGENEXT_DROP = "DROP TABLE "+ TABGENEXT_TABLENAME;
		/**
		 * Both indexes are on tabgenext; the first serves lookups by (tabname,idd), which the
		 * primary key (tabname,reckey,idd) cannot answer as a leading prefix. SQLite index names
		 * are unique per database, so any new index needs a different name.
		 */
		private static final String TABGENEXT_INDEX_1 = "CREATE INDEX tabgendef_1 ON "+ TABGENEXT_TABLENAME + "(tabname,idd)";
		private static final String TABGENEXT_INDEX_2 = "CREATE INDEX tabgendef_2 ON "+ TABGENEXT_TABLENAME + "(tabname,reckey)";
		
		private static final String TABGENACQ_TABLENAME = "tabgenacq";
		/**
		 * The key order is (idacq,idgracq), the reverse of the declaration order; lookups by
		 * idgracq alone cannot use the primary key index.
		 */
		private static final String TABGENACQ_CREATE = "CREATE TABLE " + TABGENACQ_TABLENAME + "(" +									// Table name
				"idgracq INT NOT NULL," +						// Fields that identify the record (group)
				"idacq INT NOT NULL," +							// Fields that identify the record (acquisition)
				"acqorder INT," +
				"descrizione VARCHAR(255)," +
				"tipo INT," +
				"custom1 VARCHAR(50)," +
				"custom2 VARCHAR(50)," +
				"custom3 VARCHAR(50)," +
				"custom4 VARCHAR(50)," +
				"custom5 VARCHAR(50)," +
				"custom6 VARCHAR(50)," +
				"custom7 VARCHAR(50)," +
				"custom8 VARCHAR(50)," +
				"custom9 VARCHAR(50)," +
				"custom10 VARCHAR(50)," +
				"readonly INT," + 
				"modified INT DEFAULT 0," +				
				"PRIMARY KEY(idacq,idgracq))";
		private static final String TABGENACQ_DROP = "DROP TABLE "+TABGENACQ_TABLENAME;
		
		private static final String SCRIPTS_TABLENAME = "scripts";
		/**
		 * All four key columns are NOT NULL, so every scripts row must give idq, idd, type and
		 * idref.
		 */
		private static final String SCRIPTS_CREATE = "CREATE TABLE " + SCRIPTS_TABLENAME + "(" +
				"idq INT NOT NULL," +																					// Fields that identify the record
				"idd INT NOT NULL," +
				"type INT NOT NULL," +	
				"idref INT NOT NULL," +	
				"script TEXT," +
				"custom1 VARCHAR(50)," +
				"custom2 VARCHAR(50)," +
				"custom3 VARCHAR(50)," +
				"custom4 VARCHAR(50)," +
				"custom5 VARCHAR(50)," +		
				"modified INT DEFAULT 0," +				
				"PRIMARY KEY(idd,idq,idref,type))";
		
		private static final String PARAMTABLE_TABLENAME = "paramtable";
		/**
		 * custom6 to custom8 are declared LONG, which SQLite gives NUMERIC affinity because the
		 * name contains none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB; custom9 and
		 * custom10 get REAL affinity from DOUBLE.
		 */
		private static final String PARAMTABLE_CREATE = "CREATE TABLE "+PARAMTABLE_TABLENAME+"("+
				"paramcategory VARCHAR(50) NOT NULL,"+
				"paramname VARCHAR(250) NOT NULL,"+
				"paramvalue VARCHAR(250),"+
				"custom1 VARCHAR(250),"+
				"custom2 VARCHAR(250),"+
				"custom3 VARCHAR(250),"+
				"custom4 VARCHAR(250),"+
				"custom5 VARCHAR(250),"+
				"custom6 LONG,"+
				"custom7 LONG,"+
				"custom8 LONG,"+
				"custom9 DOUBLE,"+
				"custom10 DOUBLE,"+
				"modified INT DEFAULT 0,"+
				"PRIMARY KEY(paramcategory,paramname)"+
				")";
		
		private static final String FILETOSEND_TABLENAME = "filetosend";
		/**
		 * Key (idgr,idq,idd) allows one filepath per triple, so a second file for the same triple
		 * replaces the row through an update rather than a new insert.
		 */
		private static final String FILETOSEND_CREATE = "CREATE TABLE " + FILETOSEND_TABLENAME +
				"(idgr INT(11)," + 									// Fields that identify the record
				"idq INT(11)," +
				"idd INT(11)," +		
				"filepath VARCHAR(250)," +
				"filetype INT(11)," +											
				"modified INT(11)," + 								// Standard modified field
				"PRIMARY KEY\t(idgr,idq,idd))";					// Index definition
		
		private static final String UUID_TABLENAME = "uid";
		private static final String UUID_CREATE = "CREATE TABLE " + UUID_TABLENAME + 
				"(uidname VARCHAR(30)," + 							// Fields that identify the record
				"uid INT(11)," +
				"modified INT(11)," + 								// Standard modified field
				"PRIMARY KEY\t(uidname))";						// Index definition	
		
		private static final String TRANSLATIONS_TABLENAME = "translations"; 
		/**
		 * The key spans id, idt, lang and tipo, so the same id and idt can carry one translation
		 * per language and tipo.
		 */
		private static final String TRANSLATIONS_CREATE = "CREATE TABLE "+TRANSLATIONS_TABLENAME+"(" +			
				"id INT NOT NULL,"+
				"idt INT NOT NULL,"+
				"tipo INT NOT NULL,"+
				"lang VARCHAR(50) NOT NULL,"+
				"translation VARCHAR(255),"+
				"custom1 VARCHAR(255),"+
				"custom2 VARCHAR(255),"+
				"custom3 VARCHAR(255),"+
				"custom4 VARCHAR(255),"+
				"custom5 VARCHAR(255),"+
				"modified INT(11),"+
				"PRIMARY KEY(id,idt,lang,tipo))";
		
		// CALENDAR EVENTS TABLE
		private static final String CALENDAREVENTS_TABLENAME = "calendarevents";		
		/**
		 * deleted is NOT NULL with no default, so every insert must set it, while progressivo
		 * falls back to 0 when omitted. Changing this definition also changes what the version 13
		 * block in onUpgrade recreates.
		 */
		private static final String CALENDAREVENTS_CREATE = "CREATE TABLE "+CALENDAREVENTS_TABLENAME+"("+
				"eventkey VARCHAR(50) NOT NULL,"+
				"progressivo INT NOT NULL DEFAULT 0,"+
				"deleted INT NOT NULL,"+
				"sourcetabname VARCHAR(50),"+
				"sourcereckey VARCHAR(50),"+
				"reckey VARCHAR(50),"+
				"tabname VARCHAR(50),"+
				"idri INT,"+
				"idi VARCHAR(255),"+
				"title VARCHAR(50),"+
				"description TEXT,"+
				"idd INT,"+
				"idq INT,"+
				"startmillis VARCHAR(50),"+
				"endmillis VARCHAR(50),"+
				"color VARCHAR(50),"+
				"custom1 VARCHAR(50),"+
				"custom2 VARCHAR(50),"+
				"custom3 VARCHAR(50),"+
				"custom4 VARCHAR(50),"+
				"custom5 VARCHAR(50),"+
				"flag1 INT,"+
				"flag2 INT,"+
				"flag3 INT,"+
				"modified INT DEFAULT 0,"+
				"PRIMARY KEY(eventkey)"+
				")";
		/**
		 * Used only by the version 13 upgrade; a plain DROP TABLE without IF EXISTS raises an
		 * error when the table is missing, which that block logs and then carries on.
		 */
		private static final String CALENDAREVENTS_DROP = "DROP TABLE "+CALENDAREVENTS_TABLENAME;		
	}
	
	/*************************************** DAO objects ***************************************/
	
	/** DAOFactory support class **/
	public class DAOFactory extends ADAOFactory{
		
		
	}
	
}
