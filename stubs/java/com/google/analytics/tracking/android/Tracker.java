// Stand-in for the Google Analytics v3 class com.google.analytics.tracking.android.Tracker.
// Fields and hits go nowhere: nothing is recorded or sent.
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void set(String key, String value) {
	}

	public void send(Map<String, String> params) {
	}
}
