/*
 * Holds one stored answer value, keyed by questionnaire, group and item ids, with its timestamp
 * kept as a string. FIELD_VALUES_SEPARATOR is the pipe that joins several values in one field;
 * CalendarEvent uses it to split its id list.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

public class Answer implements ModelInterface, Serializable {
	
	public final static String FIELD_VALUES_SEPARATOR = "|";
	
	private static final long serialVersionUID = 3995643577360484743L;
	
	private String dttime;	
	private String val;
	private int idd;
	private int idgr;
	private int idq;
	
	/**
	 * Takes idq, idgr, idd in that order, which differs from AnswerExt's idq, idd, idgr.
	 */
	public Answer(int idq, int idgr, int idd, String val, String dttime) {
		this.dttime = dttime;
		this.val = val;
		this.idd = idd;
		this.idgr = idgr;
		this.idq = idq;
	}

	public String getDttime() {
		return dttime;
	}

	public String getVal() {
		return val;
	}

	public int getIdd() {
		return idd;
	}

	public int getIdgr() {
		return idgr;
	}

	public int getIdq() {
		return idq;
	}

	public void setDttime(String dttime) {
		this.dttime = dttime;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public void setIdd(int idd) {
		this.idd = idd;
	}

	public void setIdgr(int idgr) {
		this.idgr = idgr;
	}

	public void setIdq(int idq) {
		this.idq = idq;
	}

	@Override
	public String toXML() {
		return "";
	}
	
	@Override
	public String toString() {
		// Shows only the value, not the ids or the timestamp.
		return "VAL : " + getVal();
	}
	
}
