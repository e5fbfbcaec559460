// Stand-in for the Google Maps Android API v2 class
// com.google.android.gms.maps.model.BitmapDescriptor: a marker icon, never drawn here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
