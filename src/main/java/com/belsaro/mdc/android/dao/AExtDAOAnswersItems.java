package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.model.AnswerItem;
import com.belsaro.mdc.android.model.Translation;

import java.util.Vector;

/**
 * Extend the DAOAnswersItems in order to retrieve the translated AnswerItems,
 * one the record is returned from database it is checked if there is a translation
 * for the requested language code and if exist returns a new AnswerItem with
 * the translated description instead the original (and default) description.
 */
public class AExtDAOAnswersItems extends DAOAnswersItems {

	
	/**
	 * This DAO keeps its own translation DAO, built on the same AppDb, rather than the factory's
	 * shared one.
	 */
	private AExtDAOTranslation daoT = null;
	
	
	
	AExtDAOAnswersItems(AppDb appdb) {
		super(appdb);
		daoT = new AExtDAOTranslation(appdb);
	}

	
	// Get the translated AnswerItem
	private AnswerItem getTranslatedAnswerItem(AnswerItem a){
		// Get the lang application parameter
		String langapps = StringUtil.trim(AppParams.getInstance().getStringValue("langapps")) ;
		// The language is read on every call, so a change to langapps applies to the next lookup
		// without rebuilding the DAO. A blank value skips the lookup and returns the item as
		// loaded.
		if (langapps.length() > 0){
			try{
				// Check if a translation is available
				Translation t = daoT.getRecord(langapps, a.getIdri(), a.getIdi(), 1);
				// Lookup key is (language, idri, idi, 1), and an empty translation counts as none.
				// The loaded item is never altered; a translated one is a new AnswerItem.
				if (t != null && t.getTranslation().length() > 0){
					// translation available, return a new answer with the translated value into description attribute
					return new AnswerItem(t.getTranslation(), a.getVarreturn(), a.getIdi(), a.getIdri(), a.getItemorder());
				} else {
					// Otherwise return the default record without translation
					return a;
				}
			} catch (Exception E){
				// A failed lookup is logged and the untranslated item is returned, so reading
				// never fails because of translations.
				Log.printException(this, E);
			}
		} 
		return a;
	}
	
	/**
	 * Retrieve the answer item according to <code>idi</code> and <code>idri</code> arguments
	 * then check translation and if available returns a new object Answer item with
	 * the new translated description.
	 * If the translation is not available returns the default Answer Item
	 */
	@Override
	public AnswerItem getRecord(int idi, int idri) throws Exception {
		AnswerItem a = super.getRecord(idi, idri);
		return getTranslatedAnswerItem(a);
	}
	
	/**
	 * Retrieve all the answer items and check translation for each item 
	 * and if available returns the translated Answer Items otherwise the original items
	 */
	@Override
	public Vector getRecord() throws Exception {
		Vector<AnswerItem> vOfAi = super.getRecord();
		Vector<AnswerItem> vOfTAi = new Vector<AnswerItem>();
		for (AnswerItem a : vOfAi){
			vOfTAi.add(getTranslatedAnswerItem(a));
		} 
		return vOfTAi;
	}

	/**
	 * Retrieve all the available answer items according to <code>idri</code> argument
	 * and return them translated where a translation is available
	 */
	@Override
	public Vector getAvailableAnswerItems(int idri) throws Exception {
		Vector<AnswerItem> vOfAi = super.getAvailableAnswerItems(idri);
		Vector<AnswerItem> vOfTAi = new Vector<AnswerItem>();
		for (AnswerItem a : vOfAi){
			vOfTAi.add(getTranslatedAnswerItem(a));
		} 
		return vOfTAi;
	}
	
	
}
