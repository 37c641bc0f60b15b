package com.belsaro.android.lib.db;

import android.database.Cursor;

/**
 * The rows of a query, read by column name.
 */
public class DAOResultset {

	private Cursor cursor;

	public DAOResultset(Cursor cursor) {
		this.cursor = cursor;
	}

	/**
	 * Moves to the next row; false after the last one.
	 */
	public boolean next() {
		return cursor.moveToNext();
	}

	/**
	 * Moves to the first row; false when there are no rows.
	 */
	public boolean first() {
		return cursor.moveToFirst();
	}

	public int getColumnsCount() {
		return cursor.getColumnCount();
	}

	public String getString(String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	public int getInt(String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column));
	}

	public long getLong(String column) {
		return cursor.getLong(cursor.getColumnIndexOrThrow(column));
	}

	public double getDouble(String column) {
		return cursor.getDouble(cursor.getColumnIndexOrThrow(column));
	}

	public void close() {
		cursor.close();
	}
}
