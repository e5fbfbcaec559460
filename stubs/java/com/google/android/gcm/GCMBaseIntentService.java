// Stand-in for the GCM client library class com.google.android.gcm.GCMBaseIntentService.
// An IntentService that hands each intent it is started with to the subclass: a
// registration intent to onRegistered/onUnregistered/onError, anything else to onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	public GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String regId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			String unregistered = intent.getStringExtra("unregistered");
			if (regId != null) {
				onRegistered(this, regId);
			} else if (unregistered != null) {
				onUnregistered(this, unregistered);
			} else if (error != null) {
				onError(this, error);
			}
		} else {
			onMessage(this, intent);
		}
	}
}
