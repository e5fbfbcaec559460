// Stand-in for the GCM client library class com.google.android.gcm.GCMRegistrar.
// Nothing reaches a push server: register() does nothing, and getRegistrationId() gives ""
// unless a test has stored an id with setRegistrationId().
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	private static final String PREFS = "gcm_stand_in";
	private static final String KEY_REG_ID = "registration_id";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getString(KEY_REG_ID, "");
	}

	/**
	 * For tests: the id that getRegistrationId() gives from now on.
	 */
	public static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(KEY_REG_ID, regId).commit();
	}
}
