package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.Translation;

import java.util.Vector;

/**
 * Extend the DAOQuestions in order to retrieve the translated Questions,
 * one the record is returned from database it is checked if there is a translation
 * for the requested language code and if exist returns a new Question with
 * the translated description instead the original (and default) description.
 */
public class AExtDAOQuestions extends DAOQuestions {

	
	private AExtDAOTranslation daoT = null;
	
	
	
	AExtDAOQuestions(AppDb appdb) {
		super(appdb);
		daoT = new AExtDAOTranslation(appdb);
	}

	
	// Get the translated Question
	private Question getTranslatedQuestion(Question q){
		// Get the lang application parameter
		String langapps = StringUtil.trim(AppParams.getInstance().getStringValue("langapps")) ;
		// langapps is re-read on each call; a blank value means no lookup, and the question is
		// returned as loaded.
		if (langapps.length() > 0){
			try{
				// Check if a translation is available
				Translation t = daoT.getRecord(langapps, q.getIdq(), q.getIdd(), 2);
				// Lookup key is (language, idq, idd, 2), and an empty translation counts as none.
				// The copy keeps every field except the description, so conditions and actions
				// behave as on the original.
				if (t != null && t.getTranslation().length() > 0){
					// translation available, return a new question with the translated value into description attribute
					return new Question(
							q.getIdq(), q.getIdd(), t.getTranslation(), q.getTipo(), q.getIdri(), q.getQorder(), 
							q.getValdef(), q.getRequired(),  
							q.getCondizioneval(), q.getCondizione(), q.getCondizionep1(), q.getCondizionep2(), 
							q.getAzione(), q.getAzioneelse(), q.getAzionep1(),  q.getAzionep2(), q.getAzioneelsep1(), q.getAzioneelsep2()
							);
				} else {
					// Otherwise return the default record without translation
					return q;
				}
			} catch (Exception E){
				// Lookup errors are logged and the untranslated question is returned.
				Log.printException(this, E);
			}
		} 
		return q;
	}
	
	
	/**
	 * Retrieve the question according to <code>idq</code> and <code>idd</code> arguments
	 * then check translation and if available returns a new object Question with
	 * the new translated description.
	 * If the translation is not available returns the default question
	 */
	@Override
	public Question getRecord(int idd, int idq) throws Exception {
		// The argument order is idd first, then idq.
		Question q = super.getRecord(idd, idq);
		return getTranslatedQuestion(q);
	}
	
	/**
	 * Retrieve all the questions and check translation for each question 
	 * and if available returns the translated Questions otherwise the original question
	 */
	@Override
	public Vector getRecord() throws Exception {
		Vector<Question> vOfQ = super.getRecord();
		Vector<Question> vOfTQ = new Vector<Question>();
		for (Question q : vOfQ){
			vOfTQ.add(getTranslatedQuestion(q));
		} 
		return vOfTQ;
	}

	/**
	 * Retrieve the questions according to <code>idq</code> argument
	 * then check translation and if available returns the translated Questions otherwise the original question
	 */
	@Override
	public Vector getQuestionsOfQuestionnaire(int idq) throws Exception {
		// The result is a new Vector in the same order as the questionnaire's questions; the base
		// list is left untouched.
		Vector<Question> vOfQ = super.getQuestionsOfQuestionnaire(idq);
		Vector<Question> vOfTQ = new Vector<Question>();
		for (Question q : vOfQ){
			vOfTQ.add(getTranslatedQuestion(q));
		} 
		return vOfTQ;
	}
	
	
	
}
