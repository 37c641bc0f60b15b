package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.android.lib.util.StringUtil;

import java.io.Serializable;

/**
 * One row of the tabgendef table: the definition of a lookup table (TabGen): its description,
 * the labels of its fields (descval01..descval20) and its flags:
 * flag1 = 1 plays the alarm when the sync appends records to the table,
 * flag2 = 1 lets a record be chosen only once among the answers of a question,
 * flag3 = 1 shows the table's record count as badge of the questionnaires that use it,
 * flag4 holds the print title and subtitle of the record detail, separated by "/".
 */
public class TabGenDef implements ModelInterface, Serializable {

	private static final long serialVersionUID = 1877442311306290457L;

	public static final int MAX_FIELD_COUNT = 20;

	private String tabName;
	private String tabDesc;
	private int flag1;
	private int flag2;
	private int flag3;
	private String flag4;
	private String flag5;
	private int idxValKey;
	private String[] descVals = new String[MAX_FIELD_COUNT];

	public TabGenDef(String tabName, String tabDesc, int flag1, int flag2, int flag3, String flag4, String flag5, int idxValKey,
			String descval01, String descval02, String descval03, String descval04, String descval05, String descval06, String descval07, String descval08, String descval09, String descval10,
			String descval11, String descval12, String descval13, String descval14, String descval15, String descval16, String descval17, String descval18, String descval19, String descval20) {
		this.tabName = tabName;
		this.tabDesc = tabDesc;
		this.flag1 = flag1;
		this.flag2 = flag2;
		this.flag3 = flag3;
		this.flag4 = flag4;
		this.flag5 = flag5;
		this.idxValKey = idxValKey;
		this.descVals[0] = descval01;
		this.descVals[1] = descval02;
		this.descVals[2] = descval03;
		this.descVals[3] = descval04;
		this.descVals[4] = descval05;
		this.descVals[5] = descval06;
		this.descVals[6] = descval07;
		this.descVals[7] = descval08;
		this.descVals[8] = descval09;
		this.descVals[9] = descval10;
		this.descVals[10] = descval11;
		this.descVals[11] = descval12;
		this.descVals[12] = descval13;
		this.descVals[13] = descval14;
		this.descVals[14] = descval15;
		this.descVals[15] = descval16;
		this.descVals[16] = descval17;
		this.descVals[17] = descval18;
		this.descVals[18] = descval19;
		this.descVals[19] = descval20;
	}

	public String getTabName() {
		return tabName;
	}

	public String getTabDesc() {
		return tabDesc;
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

	public int getIdxValKey() {
		return idxValKey;
	}

	/**
	 * @param idx 1 to 20 for descval01 to descval20
	 * @return the label of the field, "" when out of range
	 */
	public String getDescIdxField(int idx) {
		if (idx < 1 || idx > MAX_FIELD_COUNT)
			return "";
		return descVals[idx - 1];
	}

	/**
	 * @return true when the table describes more than one field (a detail is worth showing)
	 */
	public boolean hasMoreOneFields() {
		return StringUtil.trim(getDescIdxField(2)).length() > 0;
	}

	public boolean isPlayAllarmWhenAppendRecord() {
		return flag1 == 1;
	}

	public boolean isNotAcceptMultiAnswerAtSameRecord() {
		return flag2 == 1;
	}

	public String getPrintTitle() {
		String sRet = "";
		StringTokenizer stk = new StringTokenizer(StringUtil.trim(flag4), "/");
		if (stk.size() > 0) sRet = stk.getString(1);
		return sRet;
	}

	public String getPrintSubTitle() {
		String sRet = "";
		StringTokenizer stk = new StringTokenizer(StringUtil.trim(flag4), "/");
		if (stk.size() > 1) sRet = stk.getString(2);
		return sRet;
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public String toString() {
		return "TabGenDef [tabName=" + tabName + ", tabDesc=" + tabDesc + "]";
	}

}
