/*
 * Callbacks that report the processing of incoming data: its start, each record by table, a
 * delete-all command, and the final result.
 */
package com.belsaro.mdc.android.sync;

import java.util.Vector;

interface InputReaderListener
{
	public abstract void onStartProcessInputData();
	public abstract void onEndProcessInputData(boolean bIsDataLoaded, boolean bDataReceived, String sServerMessage, Vector<String> vTables);
	public abstract void onProcessInputRecord(String sTableName, int iRecord);
	public abstract void onDeleteAllCommand();
}
