/*
 * Holds one default-value row as a serializable value that cannot change after construction: the
 * constructor sets all nine fields and only getters follow.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

/**
 * One row of the tabgenext table: the default value that a question (idd) takes for a record
 * (tabname, reckey) of a lookup table.
 */
public class TabGenExt implements ModelInterface, Serializable {

	private static final long serialVersionUID = 5106512094839611022L;

	private String tabName;
	private String key;
	private int idd;
	private String defValue;
	private int flag1;
	private int flag2;
	private int flag3;
	private String flag4;
	private String flag5;

	/**
	 * Argument order matches the field order. flag1 to flag3 are ints and flag4 and flag5 are
	 * text; none of them is checked or converted here.
	 */
	public TabGenExt(String tabName, String key, int idd, String defValue, int flag1, int flag2, int flag3, String flag4, String flag5) {
		this.tabName = tabName;
		this.key = key;
		this.idd = idd;
		this.defValue = defValue;
		this.flag1 = flag1;
		this.flag2 = flag2;
		this.flag3 = flag3;
		this.flag4 = flag4;
		this.flag5 = flag5;
	}

	public String getTabName() {
		return tabName;
	}

	public String getKey() {
		return key;
	}

	public int getIdd() {
		return idd;
	}

	public String getDefValue() {
		return defValue;
	}

	public int getFlag1() {
		return flag1;
	}

	public int getFlag2() {
		return flag2;
	}

	public int getFlag3() {
		return flag3;
	}

	public String getFlag4() {
		return flag4;
	}

	public String getFlag5() {
		return flag5;
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public String toString() {
		// Omits the five flags and shows only the fields that place the row, plus its value.
		return "TabGenExt [tabName=" + tabName + ", key=" + key + ", idd=" + idd + ", defValue=" + defValue + "]";
	}

}
