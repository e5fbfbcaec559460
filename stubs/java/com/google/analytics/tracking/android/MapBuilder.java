// Stand-in for the Google Analytics v3 class com.google.analytics.tracking.android.MapBuilder.
// It builds the plain map of hit fields that Tracker.send takes.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the library's MapBuilder, this stub has no public set, so only the factory methods add
 * fields.
 */
public class MapBuilder {

	private final Map<String, String> mFields = new HashMap<String, String>();

	private MapBuilder(String hitType) {
		mFields.put("&t", hitType);
	}

	public static MapBuilder createAppView() {
		return new MapBuilder("appview");
	}

	public static MapBuilder createTransaction(String transactionId, String affiliation,
			Double revenue, Double tax, Double shipping, String currencyCode) {
		MapBuilder builder = new MapBuilder("transaction");
		builder.put("&ti", transactionId);
		builder.put("&ta", affiliation);
		builder.put("&tr", revenue);
		builder.put("&tt", tax);
		builder.put("&ts", shipping);
		builder.put("&cu", currencyCode);
		return builder;
	}

	private void put(String key, Object value) {
		if (value != null) {
			mFields.put(key, value.toString());
		}
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(mFields);
	}
}
