/*
 * Stand-in for Google Maps' BitmapDescriptor: written from the app's calls, not the real library. A
 * marker icon; the stand-in draws none.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
