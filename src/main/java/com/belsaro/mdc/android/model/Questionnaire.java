package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.modelinterface.SortableInterface;

import java.io.Serializable;

public class Questionnaire implements ModelInterface, SortableInterface, Serializable {

	private static final long serialVersionUID = 9114395410353844199L;

	private String desc;
	private String lang;
	private int enable;
	private int idq;

	/**
	 * Constructor
	 *
	 * @param idq
	 * @param desc
	 * @param lang
	 * @param enable
	 */
	public Questionnaire(int idq, String desc, String lang, int enable) {
		this.desc = desc;
		this.lang = lang;
		this.enable = enable;
		this.idq = idq;
	}

	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @return the lang
	 */
	public String getLang() {
		return lang;
	}

	/**
	 * @return the enable
	 */
	public int getEnable() {
		return enable;
	}

	/**
	 * @return the idq
	 */
	public int getIdq() {
		return idq;
	}

	/**
	 * @param desc the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}


	public String toXML() {
		return "";
	}
	
	public String toString() {
		return getIdq()+ " - " + getDesc();
	}


	/**
	 * compareType is ignored, and a non-Questionnaire argument throws ClassCastException.
	 * String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
	 */
	public int compare(Object other, int compareType) {
		Questionnaire qOther = (Questionnaire) other;
		String currentDesc = getNormalizedDesc();
		String otherDesc = qOther.getNormalizedDesc();
		return currentDesc.compareTo(otherDesc);
	}

	/**
	 * Restituisce il desc normalizzato, ossia senza il carattere $ (se presente a inizio stringa)
	 *
	 * @return il desc normalizzato
	 */
	public String getNormalizedDesc() {
		String currentDesc = getDesc();
		// A null desc throws NullPointerException. Only one leading "$" is removed: "$$A" becomes
		// "$A".
		if (currentDesc.startsWith("$")) {
			currentDesc = currentDesc.substring(1);
		}
		return currentDesc;
	}

}
