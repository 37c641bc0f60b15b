/*
 * Stand-in for Google Maps' Marker: written from the app's calls, not the real library. A marker on the
 * stand-in GoogleMap, which makes it; showInfoWindow opens its info window, so that the next tap on the
 * map clicks it.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng position;
	private String title;
	private boolean infoWindowShown = false;

	/** Made by GoogleMap.addMarker. */
	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
