// Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.model.Marker:
// a marker that a GoogleMap stand-in keeps.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap mMap;
	private final LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;

	/**
	 * Made by GoogleMap.addMarker, which passes itself and copies the options' values.
	 */
	public Marker(GoogleMap map, MarkerOptions options) {
		mMap = map;
		mPosition = options.getPosition();
		mTitle = options.getTitle();
		mSnippet = options.getSnippet();
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	/**
	 * Builds the info window through the map's InfoWindowAdapter; see GoogleMap.showInfoWindow.
	 */
	public void showInfoWindow() {
		mMap.showInfoWindow(this);
	}
}
