package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.util.StringUtil;

import java.io.Serializable;

/**
 * One row of the tabgens1 table: the first segment of a lookup record (tabname, reckey), one per
 * record type. A "LIST" segment gives the image (val01) and text colour (val02, as RRGGBB hex)
 * of the record in the lookup lists; a "DETAIL" segment lists up to ten media (val01..val10)
 * shown in the record detail. Media are downloaded as rectype/value. isupdated &gt; 0 means the
 * media changed on the server and must be downloaded again.
 */
public class TabGenFirstSegment implements ModelInterface, Serializable {

	private static final long serialVersionUID = -3386203357213330467L;

	public static final int MAX_FIELD_COUNT = 10;

	private String reckey;
	private String rectype;
	private String tabname;
	private int isUpdated;
	private String[] vals = new String[MAX_FIELD_COUNT];

	public TabGenFirstSegment(String reckey, String rectype, String tabname, int isUpdated,
			String val01, String val02, String val03, String val04, String val05,
			String val06, String val07, String val08, String val09, String val10) {
		this.reckey = reckey;
		this.rectype = rectype;
		this.tabname = tabname;
		this.isUpdated = isUpdated;
		this.vals[0] = val01;
		this.vals[1] = val02;
		this.vals[2] = val03;
		this.vals[3] = val04;
		this.vals[4] = val05;
		this.vals[5] = val06;
		this.vals[6] = val07;
		this.vals[7] = val08;
		this.vals[8] = val09;
		this.vals[9] = val10;
	}

	public String getReckey() {
		return reckey;
	}

	public String getRectype() {
		return rectype;
	}

	public String getTabname() {
		return tabname;
	}

	public int getIsUpdated() {
		return isUpdated;
	}

	public void setIsUpdated(int isUpdated) {
		this.isUpdated = isUpdated;
	}

	/**
	 * @param idx 0 to 9 for val01 to val10
	 * @return the trimmed value, "" when missing or out of range
	 */
	public String getVal(int idx) {
		if (idx < 0 || idx >= MAX_FIELD_COUNT)
			return "";
		return StringUtil.trim(vals[idx]);
	}

	public String getVal01() {
		return getVal(0);
	}

	public String getVal02() {
		return getVal(1);
	}

	public String getVal03() {
		return getVal(2);
	}

	public String getVal04() {
		return getVal(3);
	}

	public String getVal05() {
		return getVal(4);
	}

	public String getVal06() {
		return getVal(5);
	}

	public String getVal07() {
		return getVal(6);
	}

	public String getVal08() {
		return getVal(7);
	}

	public String getVal09() {
		return getVal(8);
	}

	public String getVal10() {
		return getVal(9);
	}

	/**
	 * @return the image of the record in the lookup lists
	 */
	public String getImageNameForList() {
		return getVal01();
	}

	/**
	 * @return the first media of the record detail
	 */
	public String getImageNameForDetail() {
		return getVal01();
	}

	/**
	 * @return the text colour of the record in the lookup lists as 0xRRGGBB, -1 when not given
	 */
	public int getTextColorForList() {
		String s = getVal02();
		if (s.startsWith("#"))
			s = s.substring(1);
		else if (s.startsWith("0x") || s.startsWith("0X"))
			s = s.substring(2);
		try {
			return (s.length() > 0) ? (Integer.parseInt(s, 16) & 0xFFFFFF) : -1;
		} catch (NumberFormatException E) {
			return -1;
		}
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public String toString() {
		return "TabGenFirstSegment [tabname=" + tabname + ", reckey=" + reckey + ", rectype=" + rectype
				+ ", isUpdated=" + isUpdated + "]";
	}

}
