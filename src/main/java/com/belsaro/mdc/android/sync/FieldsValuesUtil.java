/*
 * Looks up one field's value in two parallel lists, one of names and one of values, each split on
 * "|?|": the name's position in the first list picks the entry in the second. Names are lowercased
 * on both sides, so lookups ignore case. Returned values are trimmed and have the "$#!NL!#$"
 * marker turned back into a line break, then returned as text or parsed as int or double.
 */
package com.belsaro.mdc.android.sync;

import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.android.lib.util.StringUtil;

class FieldsValuesUtil
{
	StringTokenizer stkFieldValue = null;
	StringTokenizer stkFieldList = null;

	public FieldsValuesUtil(String fieldList, String fieldValue)
	{
		this.stkFieldValue = new StringTokenizer(fieldValue, "|?|");
		this.stkFieldList = new StringTokenizer(fieldList.toLowerCase(), "|?|");
	}

	private String getValue(String fieldName)
	{
		int idx = stkFieldList.getIndex(fieldName.toLowerCase());
		return StringUtil.replace(StringUtil.trim(stkFieldValue.getString(idx)), "$#!NL!#$", "\n") ;
	}

	public String getValueString(String fieldName)
	{
		return getValue(fieldName);
	}

	public int getValueInt(String fieldName)
	{
		int iRet = 0;
		iRet = NumberUtil.convertStringToInteger(getValue(fieldName), 0);
		return iRet;
	}

	public double getValuedouble(String fieldName)
	{
		double dRet = 0;
		dRet = NumberUtil.convertStringToDouble(getValue(fieldName), 0);
		return dRet;
	}

	@Override
	public String toString()
	{
		return "FieldsValuesUtil{stkFieldValue=" + stkFieldValue + ", stkFieldList=" + stkFieldList + "}";
	}

}
