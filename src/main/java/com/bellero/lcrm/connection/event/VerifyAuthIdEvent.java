/*
 * Builds a request that carries only the auth order, appended to the inherited list; sending and
 * results come from the base class.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class VerifyAuthIdEvent extends BaseConnectionEvent{

	private String API_TYPE = "auth";
	
	public VerifyAuthIdEvent(Context mContext) {
		this.mContext = mContext;
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
	}

}
