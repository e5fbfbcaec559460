// Stand-in for the Google Play services class com.google.android.gms.common.GooglePlayServicesUtil.
// The services always count as present.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	/** The value of ConnectionResult.SUCCESS. */
	private static final int SUCCESS = 0;

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return SUCCESS;
	}
}
