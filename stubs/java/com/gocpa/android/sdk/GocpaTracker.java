// Stand-in for the GoCPA SDK class com.gocpa.android.sdk.GocpaTracker.
// reportDevice() sends nothing outside the process.
package com.gocpa.android.sdk;

import android.content.Context;

public class GocpaTracker {

	private static GocpaTracker sInstance;

	private GocpaTracker() {
	}

	public static synchronized GocpaTracker getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GocpaTracker();
		}
		return sInstance;
	}

	public void reportDevice() {
	}
}
