package com.belsaro.android.lib.db;

/**
 * Description of a table: its number, name, the comma separated list of its columns (in the
 * order the DAOs bind them) and the name of its "modified" flag column.
 */
public class DAOTableDesc {

	public final int id;
	public final String name;
	public final String columns;
	public final String modifiedColumn;

	public DAOTableDesc(int id, String name, String columns, String modifiedColumn) {
		this.id = id;
		this.name = name;
		this.columns = columns;
		this.modifiedColumn = modifiedColumn;
	}

	/**
	 * Number of columns in the column list.
	 */
	public int getColumnsCount() {
		return columns.split(",").length;
	}
}
