// Stand-in for the Google Maps Android API v2 class
// com.google.android.gms.maps.model.MarkerOptions. GoogleMap.addMarker copies the values, so
// one options object can be changed and added again. Icons are not drawn, so not kept.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng mPosition;
	private String mTitle;
	private String mSnippet;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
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
}
