/*
 * Builds a login request as a parameter list only, with no apiURL of its own: order=login first,
 * then email and password when each is not null.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class LoginEvent extends BaseConnectionEvent{

	/**
	 * Sent as the order parameter that names the call.
	 */
	private String API_TYPE = "login";

	public LoginEvent(Context mContext, String account, String password) {
		this.mContext = mContext;
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		if (account != null) {
			nameValuePairs.add(new BasicNameValuePair("email",account));
		}
		if (password != null) {
			nameValuePairs.add(new BasicNameValuePair("password",password));
		}
	}

}
