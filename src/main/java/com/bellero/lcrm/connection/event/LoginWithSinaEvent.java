/*
 * Builds a sina_login request from an external account id, an email and a nickname, plus the
 * session aid. Sending and reply handling are inherited from the base class.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class LoginWithSinaEvent extends BaseConnectionEvent{

	private String API_TYPE = "sina_login";
	

	public LoginWithSinaEvent(Context mContext, String sina_id, String email,
			String nickname) {
		this.mContext = mContext;
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("sina_id",sina_id));
		nameValuePairs.add(new BasicNameValuePair("email",email));
		nameValuePairs.add(new BasicNameValuePair("nickname",nickname));
		// The aid is read at construction, so the request carries the session value from that
		// moment.
		nameValuePairs.add(new BasicNameValuePair("aid",LCRMSession.getAID()));

	}

}
