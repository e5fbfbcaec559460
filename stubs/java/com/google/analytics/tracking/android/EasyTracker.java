// Stand-in for the Google Analytics v3 class com.google.analytics.tracking.android.EasyTracker.
// One tracker per process, as the screens expect; it reports nothing outside the process.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {

	private static EasyTracker sInstance;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}
}
