/*
 * Builds a get_module_content request carrying apid, moid, email and password; sending and result
 * delivery come from the inherited base class.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetVerifyEvent extends BaseConnectionEvent{

	private String API_TYPE = "get_module_content";
	

	public GetVerifyEvent(Context mContext, String moid, String apid,
			String email,String password) {
		this.mContext = mContext;
		// Replaces the inherited list with a fresh one, so only the pairs added here are sent.
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("apid",apid));
		nameValuePairs.add(new BasicNameValuePair("moid",moid));
		nameValuePairs.add(new BasicNameValuePair("email",email));
		nameValuePairs.add(new BasicNameValuePair("password",password));
	}

}
