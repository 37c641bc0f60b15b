/*
 * Holds the start and end timestamps, as strings, of one group of answers within a questionnaire,
 * identified by idq and idgr.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

public class AnswerGroup implements ModelInterface, Serializable {
	
	private static final long serialVersionUID = -5076252589798714798L;
	
	private String dttimestart;	
	private String dtttimeend;	
	private int idgr;
	private int idq;
	
	/**
	 * Takes idq before idgr, then start and end. The end field's name has a triple t, and its
	 * getter and setter keep that spelling.
	 */
	public AnswerGroup(int idq, int idgr, String dttimestart, String dtttimeend) {
		this.dttimestart = dttimestart;
		this.dtttimeend = dtttimeend;
		this.idgr = idgr;
		this.idq = idq;
	}

	public String getDttimestart() {
		return dttimestart;
	}

	public String getDtttimeend() {
		return dtttimeend;
	}

	public int getIdgr() {
		return idgr;
	}

	public int getIdq() {
		return idq;
	}

	public void setDttimestart(String dttimestart) {
		this.dttimestart = dttimestart;
	}

	public void setDtttimeend(String dtttimeend) {
		this.dtttimeend = dtttimeend;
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
		// Returns an empty string, so logging an instance shows nothing.
		return "";
	}
	
}
