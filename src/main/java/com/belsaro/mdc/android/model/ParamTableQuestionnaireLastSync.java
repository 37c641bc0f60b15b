package com.belsaro.mdc.android.model;

import java.util.Date;

/**
 * The last sync time of a questionnaire, kept in the param table under category
 * "questionnaire_last_sync" with the idq as name; the time (epoch milliseconds) is in custom6.
 */
public class ParamTableQuestionnaireLastSync extends ParamTable {

	private static final long serialVersionUID = 7720137851126384092L;

	private static final String PARAM_CATEGORY = "questionnaire_last_sync";

	/**
	 * Wraps a record read from the param table; a null record (never stored) gives time 0.
	 */
	public ParamTableQuestionnaireLastSync(ParamTable pt) {
		super();
		setParamcategory(PARAM_CATEGORY);
		if (pt != null) {
			setParamname(pt.getParamname());
			setParamvalue(pt.getParamvalue());
			setCustom6(pt.getCustom6());
		}
	}

	public ParamTableQuestionnaireLastSync(int idq, Date lastSyncTime) {
		super();
		setParamcategory(PARAM_CATEGORY);
		setParamname(String.valueOf(idq));
		setCustom6(lastSyncTime.getTime());
	}

	public Date getLastSyncTime() {
		return new Date(getCustom6());
	}

}
