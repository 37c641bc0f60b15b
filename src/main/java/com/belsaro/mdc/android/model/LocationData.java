/*
 * Holds one position fix: time, coordinates, altitude, speed, accuracies, provider name, and
 * optional NMEA and extra text. All of these are set once in the constructor and read through
 * getters. getLocationType maps the provider name to one of the two LOCATION_TYPE constants.
 * getLocationString renders the fix as query-string style text, which toString also returns.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

public class LocationData implements ModelInterface, Serializable {

	private static final long serialVersionUID = 9171974784207535L;

	public static final int LOCATION_TYPE_GPS = 1;
	public static final int LOCATION_TYPE_NETWORK = 2;
	
	private double latitude;
	private double longitude;
	private long millis;
	private double altitude;
	private double horizontalAccuracy;
	private double verticalAccuracy;
	private double speed;
	private StringBuffer extraInfo;
	private String nmeaSentence;
	private String provider;
	private boolean hidden;
	
	/**
	 * Takes time first, then latitude and longitude. A null extraInfo is stored as "-", so
	 * getExtraInfo never returns null.
	 */
	public LocationData(long millis, double latitude, double longitude, double altitude, double speed, boolean hidden, double horizontalAccuracy, double verticalAccuracy, String nmeaSentence, String extraInfo, String provider) {
		this.millis = millis;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.speed = speed;
		this.hidden = hidden;
		this.horizontalAccuracy = horizontalAccuracy;
		this.verticalAccuracy = verticalAccuracy;
		this.nmeaSentence = nmeaSentence;
		this.provider = provider;
		if (extraInfo == null) {
			this.extraInfo = new StringBuffer("-");
		}
		else {
			this.extraInfo = new StringBuffer(extraInfo);
		}
	}

	public double getAltitude() {
		return altitude;
	}
	
	public boolean isHidden() {
		return hidden;
	}
	
	public double getHorizontalAccuracy() {
		return horizontalAccuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public long getTime() {
		return millis;
	}

	public String getNmeaSentence() {
		return nmeaSentence;
	}

	public double getSpeed() {
		return speed;
	}

	public double getVerticalAccuracy() {
		return verticalAccuracy;
	}
	
	public String getExtraInfo() {
		return extraInfo.toString();
	}
	
	public String getProvider() {
		return provider;
	}
	
	/**
	 * Matches the provider name ignoring case: "GPS" gives 1, "network" gives 2, and null or any
	 * other name gives 0.
	 */
	public int getLocationType() {
		int iRet = 0;
		if (provider != null) {
			if (provider.equalsIgnoreCase("gps")) {
				iRet = LOCATION_TYPE_GPS;
			}
			else if (provider.equalsIgnoreCase("network")) {
				iRet = LOCATION_TYPE_NETWORK;
			}
		}
		return iRet;
	}
	
	public String getLocationString() {
		// dir, dm, lm and lms are written as fixed zeros, and acc carries only the horizontal
		// accuracy. Doubles use Java's default formatting, so 45.5 prints as 45.5, while very
		// large or very small values may print in exponent form.
		String lastLocationString = "lat=" + getLatitude() + "&lng=" + getLongitude() + "&alt=" + getAltitude() + "&dir=0&sms=" + getSpeed() + "&dm=0&dt=" + getTime() + "&lm=0&lms=0&acc=" + getHorizontalAccuracy();
		return lastLocationString;
	}
	
	
	@Override
	public String toXML() {
		return "";
	}
	
	@Override
	public String toString() {
		return getLocationString();
	}

}
