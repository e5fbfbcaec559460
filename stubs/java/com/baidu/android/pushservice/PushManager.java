// Stand-in for the Baidu push SDK class com.baidu.android.pushservice.PushManager.
// No push service is started; the calls do nothing.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	private PushManager() {
	}

	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void enableLbs(Context context) {
	}
}
