/*
 * Sets up the LCRM session: initLCRM starts it for apiHost and aid, and its callback clears any
 * cached account and hands MD5 data from the native library to Utility.
 */
package com.bellero.lcrmlibrary.tool;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;
import com.bellero.lcrm.tool.Utility;

public class LCRM {
	public static final String ACTION_LOGIN_COMPLETED = "com.bellero.lcrmlibrary.LOGIN_COMPLETED";
	public static final String ACTION_LOGIN_FAILED = "com.bellero.lcrmlibrary.LOGIN_FAILED";
	public static final String ACCOUNT = "account";
	static {
		System.loadLibrary("md5-lcrm-jni");
	}

	public LCRM() {
	}
	
	public static void initLCRM(final Context context, String apiHost, String aid ){
		LCRMSession.initWithHost(context, apiHost,aid, new LCRMSession.InitCallback(){
			@Override
			public void initStatus(boolean success){
				LCRMUtility.clearUserAccount(context);
				Utility.setMD5Data(md5DataFromJNI());
			}
		});
		// Runs right after initWithHost returns, without waiting for initStatus to fire.
		LCRMSession.initExchangeWithHost(context,LCRMUtility.getExchangeAPIUrl());
	}
	public static native String md5DataFromJNI();
   
}
