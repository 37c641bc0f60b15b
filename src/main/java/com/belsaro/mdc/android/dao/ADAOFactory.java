/*
 * Builds and caches one data-access object per table kind, each created on first request by
 * passing AppDb.getInstance() to its constructor and stored in a private field. Later getter calls
 * return that stored instance, so each factory object holds at most one instance of each DAO.
 * closeAll then calls close() only on the DAOs that were created. Several getters return
 * translating subclasses (AExtDAO...), so callers get records with descriptions swapped for the
 * language set in the "langapps" parameter. deleteAllTables has an empty body here.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * The Class ADAOFactory is a set of ADAO with getter method.
 * Each DAO is created on first request.
 */
public abstract class ADAOFactory {
	
	// Lazily created DAO instances
	private DAOAnswers 						daoAnswers 						= null; 
	private DAOAnswersExt 					daoAnswersExt 					= null; 
	private DAOAnswersGroups 				daoAnswersGroups 				= null; 
	/**
	 * Holds the translating subclass, whose own constructor also creates a separate
	 * AExtDAOTranslation, so creating this one DAO opens two.
	 */
	private AExtDAOAnswersItems 			daoAnswersItems 				= null; 
	private DAOConfig 						daoConfig 						= null; 
	/**
	 * The translating subclass also merges QuestionnaireExt and last-access/last-sync rows; it
	 * reaches those through AppDb.getInstance().getDAOFactory(), not through this object's fields
	 * directly.
	 */
	private AExtDAOQuestionnaires			daoQuestionnaires 				= null; 
	private DAOQuestionnairesDrafts			daoQuestionnairesDrafts			= null; 
	private DAOQuestionnairesExt 			daoQuestionnairesExt			= null; 
	private DAOQuestionnairesGroups			daoQuestionnairesGroups			= null; 
	private AExtDAOQuestions 				daoQuestions 					= null;
	private DAOQuestionsActions 			daoQuestionsActions 			= null; 
	private DAOUuid 						daoUuid 						= null; 
	
	private DAOTabGen 						daoTabGen 						= null; 
	private DAOTabGenFirstSegment 			daoTabGenFirstSegment 			= null; 
	private DAOTabGenExt 					daoTabGenExt 					= null; 
	private DAOTabGenDef 					daoTabGenDef 					= null; 
	private AExtDAOTabGenAcq 				daoTabGenAcq 					= null; 
	private DAOGpsData 						daoGpsData 						= null; 
	private DAOFileToSend 					daoFileToSend 					= null; 
	/**
	 * The AExtDAO subclasses do not read this field: each builds its own AExtDAOTranslation in its
	 * constructor, separate from the instance cached here.
	 */
	private AExtDAOTranslation				daoTranslation					= null;	
	private AExtDAOScripts 					daoScripts 						= null; 
	
	private DAOParamTable 					daoParamTable 					= null; 
	
	private DAOCalendarEvents				daoCalendarEvents 				= null; 
	
	/**
	 * Every field starts null, so constructing the factory creates no DAO and does not touch
	 * AppDb.
	 */
	public ADAOFactory(){
		// default constructor
	}
	
	/**
	 * @return the daoAnswers
	 */
	public DAOAnswers getDAOAnswers() {
		// The null test is the only creation rule: once set, the field is never cleared anywhere
		// in this class, so every later call returns the same object.
		if (daoAnswers == null){
			// AppDb.getInstance() is read at first request, so the database held by AppDb at that
			// moment is the one this DAO keeps.
			daoAnswers = new DAOAnswers(AppDb.getInstance());
		}
		return daoAnswers;
	}

	/**
	 * @return the daoAnswersExt
	 */
	public DAOAnswersExt getDAOAnswersExt() {
		if (daoAnswersExt == null){
			daoAnswersExt = new DAOAnswersExt(AppDb.getInstance());
		}
		return daoAnswersExt;
	}

	/**
	 * @return the daoAnswersGroups
	 */
	public DAOAnswersGroups getDAOAnswersGroups() {
		if (daoAnswersGroups == null){
		    daoAnswersGroups = new DAOAnswersGroups(AppDb.getInstance());
        }
		return daoAnswersGroups;
	}

	/**
	 * @return the daoAnswersItems
	 */
	public AExtDAOAnswersItems getDAOAnswersItems() {
		if (daoAnswersItems == null){
			// Creating this DAO also runs its constructor's new AExtDAOTranslation(appdb), so the
			// first call here does more work than the plain getters.
			daoAnswersItems = new AExtDAOAnswersItems(AppDb.getInstance());
		}
		return daoAnswersItems;
	}

	/**
	 * @return the daoConfig
	 */
	public DAOConfig getDAOConfig() {
		if (daoConfig == null){
			daoConfig = new DAOConfig(AppDb.getInstance());
		}
		return daoConfig;
	}

	/**
	 * @return the daoQuestionnaires
	 */
	public AExtDAOQuestionnaires getDAOQuestionnaires() {
		if (daoQuestionnaires == null){
			// getRecord on this instance issues extra reads per questionnaire: one on
			// DAOQuestionnairesExt and two on DAOParamTable, keyed by "questionnaire_last_access"
			// and "questionnaire_last_sync" with the idq as text.
			daoQuestionnaires = new AExtDAOQuestionnaires(AppDb.getInstance());
		}
		return daoQuestionnaires;
	}

	/**
	 * @return the daoQuestionnairesExt
	 */
	public DAOQuestionnairesExt getDAOQuestionnairesExt() {
		if (daoQuestionnairesExt == null){
			daoQuestionnairesExt = new DAOQuestionnairesExt(AppDb.getInstance());
		}
		return daoQuestionnairesExt;
	}
	
	/**
	 * @return the daoQuestionnairesGroups
	 */
	public DAOQuestionnairesGroups getDAOQuestionnairesGroups() {
		if (daoQuestionnairesGroups == null){
			daoQuestionnairesGroups = new DAOQuestionnairesGroups(AppDb.getInstance());
		}
		return daoQuestionnairesGroups;
	}
	
	/**
	 * @return the daoQuestionnairesDrafts
	 */
	public DAOQuestionnairesDrafts getDAOQuestionnairesDrafts() {
		if (daoQuestionnairesDrafts == null){
			daoQuestionnairesDrafts = new DAOQuestionnairesDrafts(AppDb.getInstance());
		}
		return daoQuestionnairesDrafts;
	}

	/**
	 * @return the daoQuestions
	 */
	public AExtDAOQuestions getDAOQuestions() {
		if (daoQuestions == null){
			// Its getRecord and getQuestionsOfQuestionnaire pass each Question through a
			// translation lookup with type 2, keyed by idq and idd.
			daoQuestions = new AExtDAOQuestions(AppDb.getInstance());
		}
		return daoQuestions;
	}

	/**
	 * @return the daoQuestionsActions
	 */
	public DAOQuestionsActions getDAOQuestionsActions() {
		if (daoQuestionsActions == null){
			daoQuestionsActions = new DAOQuestionsActions(AppDb.getInstance());
		}
		return daoQuestionsActions;
	}

	/**
	 * Same lazy pattern as the other getters, for the DAOUuid table.
	 */
	public DAOUuid getDaoUuid() {
		if (daoUuid == null){
			daoUuid = new DAOUuid(AppDb.getInstance());
		}
		return daoUuid;
	}

	/**
	 * @return the daoTabGen
	 */
	public DAOTabGen getDAOTabGen() {
		if (daoTabGen == null){
			daoTabGen = new DAOTabGen(AppDb.getInstance());
		}
		return daoTabGen;
	}

	/**
	 * @return the daoTabGenFirstSegment
	 */
	public DAOTabGenFirstSegment getDAOTabGenFirstSegment() {
		if (daoTabGenFirstSegment == null){
			daoTabGenFirstSegment = new DAOTabGenFirstSegment(AppDb.getInstance());
		}
		return daoTabGenFirstSegment;
	}

	/**
	 * @return the daoTabGenExt
	 */
	public DAOTabGenExt getDAOTabGenExt() {
		if (daoTabGenExt == null){
			daoTabGenExt = new DAOTabGenExt(AppDb.getInstance());
		}
		return daoTabGenExt;
	}

	/**
	 * @return the daoTabGenDef
	 */
	public DAOTabGenDef getDAOTabGenDef() {
		if (daoTabGenDef == null){
			daoTabGenDef = new DAOTabGenDef(AppDb.getInstance());
		}
		return daoTabGenDef;
	}

	/**
	 * @return the daoTabGenAcq
	 */
	public AExtDAOTabGenAcq getDAOTabGenAcq() {
		if (daoTabGenAcq == null){
			// Translation lookups for these records use type 3, keyed by idgracq and idacq.
			daoTabGenAcq = new AExtDAOTabGenAcq(AppDb.getInstance());
		}
		return daoTabGenAcq;
	}

	/**
	 * @return the daoGpsData
	 */
	public DAOGpsData getDAOGpsData() {
		if (daoGpsData == null){
			daoGpsData = new DAOGpsData(AppDb.getInstance());
		}
		return daoGpsData;
	}

	/**
	 * @return the daoFileToSend
	 */
	public DAOFileToSend getDAOFileToSend(){
		if (daoFileToSend == null){
			daoFileToSend = new DAOFileToSend(AppDb.getInstance());
		}
		return daoFileToSend;
	}
	
	/**
	 * @return the daoTranslation
	 */
	public AExtDAOTranslation getDAOTranslation(){
		if (daoTranslation == null){
			daoTranslation = new AExtDAOTranslation(AppDb.getInstance());
		}
		return daoTranslation;
	}

	/**
	 * @return the daoScripts
	 */
	public AExtDAOScripts getDAOScript() {
		// Returns the subclass whose helpers pick script rows by fixed type codes: 1 for a
		// questionnaire, 10/11 for a question's enter/exit, 101 for actions and 12 for the summary
		// PDF mapping.
		if (daoScripts == null){
			daoScripts = new AExtDAOScripts(AppDb.getInstance());
		}
		return daoScripts;
	}
	
	
	/**
	 * @return the daoParamTable
	 */
	public DAOParamTable getDAOParamTable() {
		if (daoParamTable == null){
			daoParamTable = new DAOParamTable(AppDb.getInstance());
		}
		return daoParamTable;
	}

	/**
	 * @return the daoCalendarEvents
	 */
	public DAOCalendarEvents getDAOCalendarEvents() {
		if (daoCalendarEvents == null){
			daoCalendarEvents = new DAOCalendarEvents(AppDb.getInstance());
		}
		return daoCalendarEvents;
	}
	
	
	    //*****************************************//
	    //            Dao close method             //
	    //*****************************************//
	    
	    /**
         * Call the close method on the created dao instances
         */
        public void closeAll(){
            // Each test skips DAOs that were never requested, so a factory whose getters were
            // never called closes nothing.
            if (daoAnswers != null){
                daoAnswers.close();
            }
            if (daoAnswersExt != null){
                daoAnswersExt.close();
            }
            if (daoAnswersGroups != null){
                daoAnswersGroups.close();
            }
            // Closing this DAO does not touch the AExtDAOTranslation its constructor created,
            // since that object is held inside the DAO, not in this factory.
            if (daoAnswersItems != null){
                daoAnswersItems.close();
            }
            if (daoConfig != null){
                daoConfig.close();
            }
            if (daoQuestionnaires != null){
                // The fields keep their references after close(), so a getter called after
                // closeAll returns this same closed instance instead of building a new one.
                daoQuestionnaires.close();
            }
            if (daoQuestionnairesExt != null){
                daoQuestionnairesExt.close();
            }
            if (daoQuestionnairesGroups != null){
                daoQuestionnairesGroups.close();
            }
            if (daoQuestionnairesDrafts != null){
                daoQuestionnairesDrafts.close();
            }
            if (daoQuestions != null){
                daoQuestions.close();
            }
            if (daoQuestionsActions != null){
                daoQuestionsActions.close();
            }
            if (daoUuid != null){
                daoUuid.close();
            }
            if (daoTabGen != null){
                daoTabGen.close();
            }
            if (daoTabGenFirstSegment != null){
                daoTabGenFirstSegment.close();
            }
            if (daoTabGenExt != null){
                daoTabGenExt.close();
            }
            if (daoTabGenDef != null){
                daoTabGenDef.close();
            }
            if (daoTabGenAcq != null){
                daoTabGenAcq.close();
            }
            if (daoGpsData != null){
                daoGpsData.close();
            }
            if (daoFileToSend != null){
                daoFileToSend.close();
            }
            if (daoTranslation != null){
                daoTranslation.close();
            }
            if (daoScripts != null){
                daoScripts.close();
            }
            if (daoParamTable != null){
                daoParamTable.close();
            }
            // Closing runs in field order; a close() that throws stops the method, leaving the
            // DAOs after it in this list unclosed.
            if (daoCalendarEvents != null){
                daoCalendarEvents.close();
            }
        }
        
        //*****************************************//
        //         Dao delete all method           //
        //*****************************************//
        
        /**
         * Does nothing in this class.
         */
        public void deleteAllTables(){
        }
}
