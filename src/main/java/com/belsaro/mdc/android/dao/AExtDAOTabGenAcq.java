package com.belsaro.mdc.android.dao;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.model.TabGenAcq;
import com.belsaro.mdc.android.model.Translation;

import java.util.Vector;

/**
 * Extend the DAOTabGenAcq in order to retrieve the translated TabGenAcqs,
 * one the record is returned from database it is checked if there is a translation
 * for the requested language code and if exist returns a new TabGenAcq with
 * the translated description instead the original (and default) description.
 */
public class AExtDAOTabGenAcq extends DAOTabGenAcq{

	
	/**
	 * This DAO keeps its own translation DAO on the same AppDb, separate from the factory's
	 * getDAOTranslation().
	 */
	private AExtDAOTranslation daoT = null;
	
	
	
	AExtDAOTabGenAcq(AppDb appdb) {
		super(appdb);
		daoT = new AExtDAOTranslation(appdb);
	}

	
	// Get the translated TabGenAcq
	private TabGenAcq getTranslatedTabGenAcq(TabGenAcq tga){
		// Get the lang application parameter
		String langapps = StringUtil.trim(AppParams.getInstance().getStringValue("langapps")) ;
		// The language is re-read on every call; a blank value means the record is returned
		// untranslated.
		if (langapps.length() > 0){
			try{
				// Check if a translation is available
				Translation t = daoT.getRecord(langapps, tga.getIdgracq(), tga.getIdacq(), 3);
				// Lookup key is (language, idgracq, idacq, 3), group id before item id. An empty
				// translation counts as none; otherwise a new TabGenAcq copies all other fields,
				// including the ten custom values, read-only flag and type.
				if (t != null && t.getTranslation().length() > 0){
					// translation available, return a new TabGenAcq with the translated value into description attribute
					return new TabGenAcq(tga.getCustom1(), tga.getCustom10(), tga.getCustom2(), tga.getCustom3(), tga.getCustom4(), 
							tga.getCustom5(), tga.getCustom6(), tga.getCustom7(), tga.getCustom8(), tga.getCustom9(), t.getTranslation(), 
							tga.getAcqorder(), tga.getIdacq(), tga.getIdgracq(), tga.getReadonly(), tga.getTipo());
				} else {
					// Otherwise return the default record without translation
					return tga;
				}
			} catch (Exception E){
				// Errors are logged and the original record is returned.
				Log.printException(this, E);
			}
		} 
		return tga;
	}
	
	
	/**
	 * Retrieve the TabGenAcq according to <code>idacq</code> and <code>idgracq</code> arguments
	 * then check translation and if available returns a new object TabGenAcq with
	 * the new translated description.
	 * If the translation is not available returns the default TabGenAcq
	 */
	@Override
	public TabGenAcq getRecord(int idacq, int idgracq) throws Exception {
		TabGenAcq tga = super.getRecord(idacq, idgracq);
		return getTranslatedTabGenAcq(tga);
	}
	
	/**
	 * Retrieve all the TabGenAcqs and check translation for each TabGenAcq 
	 * and if available returns the translated TabGenAcqs otherwise the original TabGenAcq
	 */
	@Override
	public Vector getRecord() throws Exception {
		Vector<TabGenAcq> vOfTga = super.getRecord();
		Vector<TabGenAcq> vOfTTga = new Vector<TabGenAcq>();
		for (TabGenAcq tga : vOfTga){
			vOfTTga.add(getTranslatedTabGenAcq(tga));
		} 
		return vOfTTga;
	}

	/**
	 * Retrieve the TabGenAcqs according to <code>idgracq</code> argument 
	 * then check translation and if available returns the translated TabGenAcqs otherwise the original TabGenAcqs
	 */
	@Override
	public Vector getAvailableTabGenAcq(int idgracq) throws Exception {
		// Each item is translated with its own lookup, so a group of n items costs n translation
		// queries when a language is set.
		Vector<TabGenAcq> vOfTga = super.getAvailableTabGenAcq(idgracq);
		Vector<TabGenAcq> vOfTTga = new Vector<TabGenAcq>();
		for (TabGenAcq tga : vOfTga){
			vOfTTga.add(getTranslatedTabGenAcq(tga));
		} 
		return vOfTTga;
	}
	
	
	
	
}
