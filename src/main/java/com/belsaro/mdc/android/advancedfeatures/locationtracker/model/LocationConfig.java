/*
 * A key/value pair with no setters that is passed to DAOLocationConfig and returned by its
 * getRecord. Its XML form is an empty string.
 */
package com.belsaro.mdc.android.advancedfeatures.locationtracker.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

/**
 * One setting of the location tracker: a parameter name (the key) and its value.
 */
public class LocationConfig implements ModelInterface, Serializable {

	private static final long serialVersionUID = 2960214853197731175L;

	private String key;
	private String value;

	public LocationConfig(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public String toString() {
		return "LocationConfig [key=" + key + ", value=" + value + "]";
	}

}
