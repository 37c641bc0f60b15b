/*
 * Stand-in for Google Maps' BitmapDescriptorFactory: written from the app's calls, not the real library.
 * Hues are in degrees on the colour wheel.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static final float HUE_GREEN = 120f;

	private BitmapDescriptorFactory() {
	}

	/** The default marker icon in the given hue. */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor();
	}
}
