// Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.UiSettings.
// No map is drawn, so the setting has no effect.
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
