package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.util.SortVector;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.model.AExtQuestionnaire;
import com.belsaro.mdc.android.model.ParamTableQuestionnaireLastAccess;
import com.belsaro.mdc.android.model.ParamTableQuestionnaireLastSync;
import com.belsaro.mdc.android.model.Questionnaire;
import com.belsaro.mdc.android.model.QuestionnaireExt;
import com.belsaro.mdc.android.model.Translation;

import java.util.Vector;

/**
 * Extend the DAOQuestionnaire in order to retrieve the translated Questionnaires,
 * one the record is returned from database it is checked if there is a translation
 * for the requested language code and if exist returns a new Questionnaire with
 * the translated description instead the original (and default) description.
 */
public class AExtDAOQuestionnaires extends DAOQuestionnaires {

	
	private AExtDAOTranslation daoT = null;
	
	
	
	AExtDAOQuestionnaires(AppDb appdb) {
		super(appdb);
		daoT = new AExtDAOTranslation(appdb);
	}

	
	// Get the translated Questionnaire
	private AExtQuestionnaire getTranslatedQuestionnaire(AExtQuestionnaire q){
		// Get the lang application parameter
		String langapps = StringUtil.trim(AppParams.getInstance().getStringValue("langapps")) ;
		if (langapps.length() > 0){
			try{
				// Check if a translation is available
				Translation t = daoT.getRecord(langapps, q.getIdq(), 0, 4);
				// Lookup key is (language, idq, 0, 4). The new object keeps id, language, enable
				// flag and extension but takes the translated description.
				if (t != null && t.getTranslation().length() > 0){
					// translation available, return a new Questionnaire with the translated value into description attribute
					AExtQuestionnaire tq = new AExtQuestionnaire(q.getIdq(), t.getTranslation(), q.getLang(), q.getEnable(), q.getQExt());
					tq.setLastAccessTime(q.getLastAccessTime());
					tq.setLastSyncTime(q.getLastSyncTime());
					return tq;
				} else {
					// Otherwise return the default record without translation
					return q;
				}
			} catch (Exception E){
				Log.printException(this, E);
			}
		} 
		return q;
	}
	
	/**
	 * Returns null when the extension lookup throws; the error is logged, and the questionnaire is
	 * still built with a null extension.
	 */
	private QuestionnaireExt getQExt(int idq){
		QuestionnaireExt qExt = null;
		try{
			DAOQuestionnairesExt daoQExt = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt();
			qExt = daoQExt.getRecord(idq);
		} catch (Exception E){
			Log.printException(this, E);
		}
		return qExt;
	}

	/**
	 * Last access and last sync are read in separate try blocks, under keys
	 * questionnaire_last_access and questionnaire_last_sync plus the idq as text, so failing to
	 * read one still lets the other be set.
	 */
	private AExtQuestionnaire getAExtQ(Questionnaire q, QuestionnaireExt qExt){
		AExtQuestionnaire aQExt = new AExtQuestionnaire(q, qExt);
		try{
			DAOParamTable daoPT = AppDb.getInstance().getDAOFactory().getDAOParamTable();
			ParamTableQuestionnaireLastAccess ptQla = new ParamTableQuestionnaireLastAccess(daoPT.getRecord("questionnaire_last_access", String.valueOf(q.getIdq())));
			if (ptQla != null){
				aQExt.setLastAccessTime(ptQla.getLastAccessTime());
			}
		} catch (Exception E){
			Log.printException(this, E);
		}
		try{
			DAOParamTable daoPT = AppDb.getInstance().getDAOFactory().getDAOParamTable();
			ParamTableQuestionnaireLastSync ptQls = new ParamTableQuestionnaireLastSync(daoPT.getRecord("questionnaire_last_sync", String.valueOf(q.getIdq())));
			if (ptQls != null){
				aQExt.setLastSyncTime(ptQls.getLastSyncTime());
			}
		} catch (Exception E){
			Log.printException(this, E);
		}
		return aQExt;
	}
	
	
	/**
	 * Retrieve the Questionnaire according to <code>idq</code> argument
	 * then check translation and if available returns a new object Questionnaire with
	 * the new translated description.
	 * If the translation is not available returns the default Questionnaire
	 */
	@Override
	public AExtQuestionnaire getRecord(int idq) throws Exception {
		// Extension and param table times are attached first, then the translation is applied to
		// the combined object.
		Questionnaire q = super.getRecord(idq);
		QuestionnaireExt qExt = getQExt(idq);
		AExtQuestionnaire aQExt = getAExtQ(q, qExt);
		return getTranslatedQuestionnaire(aQExt);
	}
	
	/**
	 * Retrieve all the Questionnaires and check translation for each record 
	 * and if available returns the translated Questionnaires otherwise the original records
	 */
	@Override
	public Vector<AExtQuestionnaire> getRecord() throws Exception {
		Vector<Questionnaire> vOfQ = super.getRecord();
		Vector<AExtQuestionnaire> vOfTQ = new Vector<AExtQuestionnaire>();
		for (Questionnaire q : vOfQ){
			QuestionnaireExt qExt = getQExt(q.getIdq());
			AExtQuestionnaire aQExt = getAExtQ(q, qExt);
			vOfTQ.add(getTranslatedQuestionnaire(aQExt));
		} 
		return vOfTQ;
	}

	/**
	 * Return all the enabled questionnaire and sort the result 
	 * according to <code>sortByDescription</code> value
	 * 
	 */
	public Vector<AExtQuestionnaire> getEnabledQuestionnaire(boolean sortByDescription) throws Exception {
		Vector<Questionnaire> vOfQ = super.getEnabledQuestionnaire();
		Vector<AExtQuestionnaire> vOfTQ = new Vector<AExtQuestionnaire>();
		for (Questionnaire q : vOfQ){
			QuestionnaireExt qExt = getQExt(q.getIdq());
			AExtQuestionnaire aQExt = getAExtQ(q, qExt);
			vOfTQ.add(getTranslatedQuestionnaire(aQExt));
		} 
		// Translation is applied before sorting, so the order follows the translated descriptions
		// for the current language.
		if (sortByDescription){
			// sort the list according the description field
			SortVector.sort(vOfTQ, 1);
		}
		return vOfTQ;
	}
	
	
	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		// Any record that is not an AExtQuestionnaire throws ClassCastException here, before
		// anything is written.
		AExtQuestionnaire rec = (AExtQuestionnaire)record;
		super.updateRecord(record, markAsModified);
		// The extension and both timestamps are written in separate try blocks: a failure is
		// logged and does not stop the others or undo the main update.
		try{
			DAOQuestionnairesExt daoQExt = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt();
			daoQExt.updateRecord(rec.getQExt(), markAsModified);
		} catch (Exception E){
			Log.printException(this, E);
		}
		try{
			DAOParamTable daoPT = AppDb.getInstance().getDAOFactory().getDAOParamTable();
			ParamTableQuestionnaireLastAccess ptQla = new ParamTableQuestionnaireLastAccess(rec.getIdq(), rec.getLastAccessTime());
			daoPT.massiveInsertOrReplaceRecord(ptQla, true);
		} catch (Exception E){
			Log.printException(this, E);
		}
		try{
			DAOParamTable daoPT = AppDb.getInstance().getDAOFactory().getDAOParamTable();
			ParamTableQuestionnaireLastSync ptQls = new ParamTableQuestionnaireLastSync(rec.getIdq(), rec.getLastSyncTime());
			daoPT.massiveInsertOrReplaceRecord(ptQls, true);
		} catch (Exception E){
			Log.printException(this, E);
		}
		// The count returned comes from executeUpdateSQL(), not from super.updateRecord, whose
		// result is discarded.
		return executeUpdateSQL();
	}
	
	
}
