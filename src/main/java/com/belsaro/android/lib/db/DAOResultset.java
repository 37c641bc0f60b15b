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
		return cursor.getString(index(column));
	}

	public int getInt(String column) {
		return cursor.getInt(index(column));
	}

	public long getLong(String column) {
		return cursor.getLong(index(column));
	}

	public double getDouble(String column) {
		return cursor.getDouble(index(column));
	}

	/** Column names are matched ignoring case, as a JDBC ResultSet does (tables declare e.g. condizioneP1). */
	private int index(String column) {
		String[] names = cursor.getColumnNames();
		for (int i = 0; i < names.length; i++) if (names[i].equalsIgnoreCase(column)) return i;
		return cursor.getColumnIndexOrThrow(column);
	}

	public void close() {
		cursor.close();
	}
}
