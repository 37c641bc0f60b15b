/*
 * Holds one stored script and its ids as a serializable value that cannot change after
 * construction: the constructor sets every field once and only getters follow, so changing a
 * script means building a new instance.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

/**
 * One row of the scripts table. type tells where the script runs (1 questionnaire, 10 question
 * enter, 11 question exit, 12 summary pdf mapping, 101 question action with idref as action id).
 */
public class MdcScript implements ModelInterface, Serializable {

	private static final long serialVersionUID = 4410786725693127733L;

	private String custom1;
	private String custom2;
	private String custom3;
	private String custom4;
	private String custom5;
	private String script;
	private int idd;
	private int idq;
	private int idref;
	private int type;

	/**
	 * Arguments follow the field order: five custom texts, the script text, then idd, idq, idref
	 * and type. The four ints share a type, so the compiler does not catch them being swapped.
	 */
	public MdcScript(String custom1, String custom2, String custom3, String custom4, String custom5,
			String script, int idd, int idq, int idref, int type) {
		this.custom1 = custom1;
		this.custom2 = custom2;
		this.custom3 = custom3;
		this.custom4 = custom4;
		this.custom5 = custom5;
		this.script = script;
		this.idd = idd;
		this.idq = idq;
		this.idref = idref;
		this.type = type;
	}

	public String getCustom1() {
		return custom1;
	}

	public String getCustom2() {
		return custom2;
	}

	public String getCustom3() {
		return custom3;
	}

	public String getCustom4() {
		return custom4;
	}

	public String getCustom5() {
		return custom5;
	}

	public String getScript() {
		return script;
	}

	public int getIdd() {
		return idd;
	}

	public int getIdq() {
		return idq;
	}

	public int getIdref() {
		return idref;
	}

	public int getType() {
		return type;
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public String toString() {
		// Leaves out the script text and the custom fields, so the log line stays short even for
		// long scripts.
		return "MdcScript [idq=" + idq + ", idd=" + idd + ", idref=" + idref + ", type=" + type + "]";
	}

}
