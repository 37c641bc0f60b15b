/*
 * Stand-in for Google Maps' SupportMapFragment: written from the app's calls, not the real library. It
 * draws no map: its view is a plain empty View, and its GoogleMap keeps markers, camera and map type. A
 * tap on the view is a tap on the map (see GoogleMap.tap).
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public static SupportMapFragment newInstance(GoogleMapOptions options) {
		return new SupportMapFragment();
	}

	/** The stand-in's map exists with the fragment, so this never gives null. */
	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.tap();
			}
		});
		return view;
	}
}
