// Stand-in for the Google Maps Android API v2 class
// com.google.android.gms.maps.model.BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static final float HUE_RED = 0.0f;
	public static final float HUE_AZURE = 210.0f;

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor();
	}
}
