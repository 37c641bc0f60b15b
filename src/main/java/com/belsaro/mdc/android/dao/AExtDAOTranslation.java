package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * The translation DAO that the factory hands out and that the translation-aware DAOs
 * (AExtDAOAnswersItems, AExtDAOQuestionnaires, AExtDAOQuestions, AExtDAOTabGenAcq) read their
 * translations through, with DAOTranslation.getRecord(lang, id, idt, tipo).
 */
public class AExtDAOTranslation extends DAOTranslation {

	AExtDAOTranslation(AppDb appdb) {
		super(appdb);
	}

}
