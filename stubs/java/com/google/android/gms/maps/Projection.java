// Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.Projection.
// It answers for the camera it was made from.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

	private final VisibleRegion mVisibleRegion;

	Projection(VisibleRegion visibleRegion) {
		mVisibleRegion = visibleRegion;
	}

	public VisibleRegion getVisibleRegion() {
		return mVisibleRegion;
	}
}
