/*
 * Holds one key/value pair of the config table as a mutable, serializable bean; DAOConfig reads,
 * writes and deletes it by key, as the DAO test shows.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

/**
 * One row of the config table: a parameter name (the key) and its value.
 */
public class Config implements ModelInterface, Serializable {

	private static final long serialVersionUID = -4581904870528411213L;

	private String key;
	private String value;

	public Config(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public String toString() {
		// Either field prints as null when it was never set.
		return "Config [key=" + key + ", value=" + value + "]";
	}

}
