/*
 * Stand-in for Google Maps' GoogleMap: written from the app's calls, not the real library. Nothing is
 * drawn: the map keeps its markers, camera position and map type, and calls the listeners the app sets
 * when its fragment's view is tapped.
 */
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	/** The whole world: centred on 0,0 at zoom 2. */
	private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2f).build();
	private int mapType = MAP_TYPE_NORMAL;
	private OnMapClickListener onMapClickListener = null;
	private OnInfoWindowClickListener onInfoWindowClickListener = null;

	GoogleMap() {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	/** The stand-in's own: the markers the map shows, for the host to tap one (showInfoWindow, then a tap on the map). */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/** There is no animation: the camera is at the new position at once. */
	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.cameraPosition;
	}

	/**
	 * A tap on the map. With a marker's info window open (the last one opened) it is a click on that
	 * info window; otherwise it is a click on the map at the camera's centre.
	 */
	void tap() {
		for (int i = markers.size() - 1; i >= 0; i--) {
			if (markers.get(i).isInfoWindowShown()) {
				if (onInfoWindowClickListener != null) {
					onInfoWindowClickListener.onInfoWindowClick(markers.get(i));
				}
				return;
			}
		}
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(cameraPosition.target);
		}
	}
}
