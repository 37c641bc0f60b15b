package com.belsaro.android.lib.modelinterface;

/**
 * A record that a DAO reads and writes.
 */
public interface ModelInterface {

	/**
	 * The record as an XML fragment.
	 */
	public String toXML();

}
