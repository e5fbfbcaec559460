// Stand-in for the GoCPA SDK class com.gocpa.android.sdk.GocpaUtil.
// The settings go nowhere; nothing is reported.
package com.gocpa.android.sdk;

public class GocpaUtil {

	private GocpaUtil() {
	}

	public static void setAppId(String appId) {
	}

	public static void setAdvertiserId(String advertiserId) {
	}

	public static void setReferral(boolean referral) {
	}
}
