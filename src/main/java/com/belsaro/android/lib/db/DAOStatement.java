package com.belsaro.android.lib.db;

import java.util.Arrays;

/**
 * A prepared SQL text with its positional parameters (1-based, one per "?"). The values are kept
 * as text, the form SQLiteDatabase.rawQuery takes; SQLite converts them by column affinity.
 */
public class DAOStatement {

	private String query;
	private String[] params;

	private DAOStatement(String query) {
		this.query = query;
		this.params = new String[countPlaceholders(query)];
	}

	public static DAOStatement prepareStatement(String sql) {
		return new DAOStatement(sql);
	}

	public String getQuery() {
		return query;
	}

	public String[] getParams() {
		return params;
	}

	public void setString(int index, String value) {
		set(index, value);
	}

	public void setInt(int index, int value) {
		set(index, String.valueOf(value));
	}

	public void setLong(int index, long value) {
		set(index, String.valueOf(value));
	}

	public void setDouble(int index, double value) {
		set(index, String.valueOf(value));
	}

	/**
	 * Forgets the parameter values.
	 */
	public void close() {
		Arrays.fill(params, null);
	}

	@Override
	public String toString() {
		return query + " " + Arrays.toString(params);
	}

	private void set(int index, String value) {
		if (index > params.length) {
			params = Arrays.copyOf(params, index);
		}
		params[index - 1] = value;
	}

	/**
	 * Counts the "?" outside quoted literals.
	 */
	private static int countPlaceholders(String sql) {
		int count = 0;
		boolean inQuote = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				inQuote = !inQuote;
			} else if (c == '?' && !inQuote) {
				count++;
			}
		}
		return count;
	}
}
