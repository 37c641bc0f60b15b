/*
 * Stand-in for Google Maps' MarkerOptions: written from the app's calls, not the real library. What a
 * new marker is made from.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng position = null;
	String title = null;
	String snippet = null;
	BitmapDescriptor icon = null;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
