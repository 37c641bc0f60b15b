/*
 * Callbacks for each upload record written and for the end, with the collected idq values.
 */
package com.belsaro.mdc.android.sync;

import java.util.Vector;

interface OutputWriterListener
{
	public abstract void onProcessOutRecord(String sTableName, int iRecord);
	public abstract void onEndProcessOutRecord(Vector<Integer> vOfIdq);
}
