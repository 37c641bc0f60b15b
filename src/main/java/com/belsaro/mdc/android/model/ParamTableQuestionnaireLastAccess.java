package com.belsaro.mdc.android.model;

import java.util.Date;

/**
 * The last access time of a questionnaire, kept in the param table under category
 * "questionnaire_last_access" with the idq as name; the time (epoch milliseconds) is in custom6.
 */
public class ParamTableQuestionnaireLastAccess extends ParamTable {

	private static final long serialVersionUID = 3365023873019232861L;

	private static final String PARAM_CATEGORY = "questionnaire_last_access";

	/**
	 * Wraps a record read from the param table; a null record (never stored) gives time 0.
	 */
	public ParamTableQuestionnaireLastAccess(ParamTable pt) {
		super();
		setParamcategory(PARAM_CATEGORY);
		if (pt != null) {
			setParamname(pt.getParamname());
			setParamvalue(pt.getParamvalue());
			setCustom6(pt.getCustom6());
		}
	}

	public ParamTableQuestionnaireLastAccess(int idq, Date lastAccessTime) {
		super();
		setParamcategory(PARAM_CATEGORY);
		setParamname(String.valueOf(idq));
		setCustom6(lastAccessTime.getTime());
	}

	public Date getLastAccessTime() {
		return new Date(getCustom6());
	}

}
