/*
 * Stand-in for Google Maps' GoogleMapOptions: written from the app's calls, not the real library. The
 * app sets no option, so it holds none.
 */
package com.google.android.gms.maps;

public final class GoogleMapOptions {

	public GoogleMapOptions() {
	}
}
