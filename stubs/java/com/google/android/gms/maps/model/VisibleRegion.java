// Stand-in for the Google Maps Android API v2 class
// com.google.android.gms.maps.model.VisibleRegion: the corners of what the camera shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

	public final LatLng nearLeft;
	public final LatLng nearRight;
	public final LatLng farLeft;
	public final LatLng farRight;

	public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight) {
		this.nearLeft = nearLeft;
		this.nearRight = nearRight;
		this.farLeft = farLeft;
		this.farRight = farRight;
	}
}
