/*
 * Holds an extended answer row. It has the same id triple as Answer plus a progressive number and
 * a key value, ten free string slots, and optional TabGen and TabGenAcq references. The four
 * constructors chain toward the full one, and each shorter form fills in what it drops. As a
 * result, the ten values default to empty strings and the two references default to null. The ids,
 * the progressive number and the references have setters, while keyval and the ten values are
 * fixed after construction.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

public class AnswerExt implements ModelInterface, Serializable {
	
	private static final long serialVersionUID = 5772060224317342543L;
	
	// Chiave universale per identificare una domanda
	private int idq;   
	private int idd;
	private int idgr;
	private int progressivo;
	
	// Valori estesi
	private String keyval;
	/**
	 * val01 to val10 have getters only, so the constructor is the only way to set them.
	 */
	private String val01;
	private String val02;
	private String val03;
	private String val04;
	private String val05;
	private String val06;
	private String val07;
	private String val08;
	private String val09;
	private String val10;
	/**
	 * Both references are null when the object is built through the shorter constructors.
	 */
	private TabGen tg;
	private TabGenAcq tga;
	
	
	/**
	 * Takes idq, idd, idgr in that order, unlike Answer's constructor. All three are int, so
	 * swapping them still compiles without warning.
	 */
	public AnswerExt(int idq, int idd, int idgr, int progressivo, String keyval, String val01, String val02, String val03, String val04, String val05, String val06, String val07, String val08, String val09, String val10, TabGen tg, TabGenAcq tga) {
		this.idq = idq;
		this.idd = idd;
		this.idgr = idgr;
		this.progressivo = progressivo;
		this.keyval = keyval;
		this.val01 = val01;
		this.val02 = val02;
		this.val03 = val03;
		this.val04 = val04;
		this.val05 = val05;
		this.val06 = val06;
		this.val07 = val07;
		this.val08 = val08;
		this.val09 = val09;
		this.val10 = val10;
		this.tg = tg;
		this.tga = tga;
	}
	
	
	public AnswerExt(int idq, int idd, int idgr, int progressivo, String keyval, String val01, String val02, String val03, String val04, String val05, String val06, String val07, String val08, String val09, String val10, TabGen tg) {
		// Leaves tga null.
		this(idq,idd,idgr,progressivo,keyval,val01,val02,val03,val04,val05,val06,val07,val08,val09,val10,tg,null);
	}
	
	public AnswerExt(int idq, int idd, int idgr, int progressivo, String keyval, String val01, String val02, String val03, String val04, String val05, String val06, String val07, String val08, String val09, String val10) {
		// Sets both tg and tga to null through the chain.
		this(idq,idd,idgr,progressivo,keyval,val01,val02,val03,val04,val05,val06,val07,val08,val09,val10,null);
	}
	
	public AnswerExt(int idq, int idd, int idgr, int progressivo, String keyval) {
		// Fills all ten values with empty strings rather than null, so their getters return
		// non-null strings for objects built this way.
		this(idq,idd,idgr,progressivo,keyval,"","","","","","","","","","");
	}
	
	public void setIdq(int idq) {
		this.idq = idq;
	}

	public void setIdd(int idd) {
		this.idd = idd;
	}

	public void setIdgr(int idgr) {
		this.idgr = idgr;
	}
	
	public void setTg(TabGen tg) {
		this.tg = tg;
	}
	
	public void setTga(TabGenAcq tga) {
		this.tga = tga;
	}
	
	public void setProgressivo(int progressivo) {
		this.progressivo = progressivo;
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

	public String getKeyval() {
		return keyval;
	}
	
	public int getProgressivo() {
		return progressivo;
	}
	
	public String getVal01() {
		return val01;
	}

	public String getVal02() {
		return val02;
	}

	public String getVal03() {
		return val03;
	}

	public String getVal04() {
		return val04;
	}

	public String getVal05() {
		return val05;
	}

	public String getVal06() {
		return val06;
	}

	public String getVal07() {
		return val07;
	}

	public String getVal08() {
		return val08;
	}

	public String getVal09() {
		return val09;
	}


	public String getVal10() {
		return val10;
	}

	public TabGen getTg() {
		return tg;
	}

	public TabGenAcq getTga() {
		return tga;
	}
	

	@Override
	public String toString() {
		// Lists every field, with string values in single quotes; tg and tga print through their
		// own toString, or as null.
		return "AnswerExt{" +
				"idq=" + idq +
				", idd=" + idd +
				", idgr=" + idgr +
				", progressivo=" + progressivo +
				", keyval='" + keyval + '\'' +
				", val01='" + val01 + '\'' +
				", val02='" + val02 + '\'' +
				", val03='" + val03 + '\'' +
				", val04='" + val04 + '\'' +
				", val05='" + val05 + '\'' +
				", val06='" + val06 + '\'' +
				", val07='" + val07 + '\'' +
				", val08='" + val08 + '\'' +
				", val09='" + val09 + '\'' +
				", val10='" + val10 + '\'' +
				", tg=" + tg +
				", tga=" + tga +
				'}';
	}

	@Override
	public String toXML() {
		return "";
	}
}
