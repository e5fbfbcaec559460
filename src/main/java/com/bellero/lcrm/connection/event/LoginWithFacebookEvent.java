/*
 * Builds an fb_login request from an external account id, an email and a nickname, plus the aid
 * held by LCRMSession when the event is built. Sending is inherited from the base class.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class LoginWithFacebookEvent extends BaseConnectionEvent{

	private String API_TYPE = "fb_login";
	

	public LoginWithFacebookEvent(Context mContext, String fb_id, String email,
			String nickname) {
		this.mContext = mContext;
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("fb_id",fb_id));
		nameValuePairs.add(new BasicNameValuePair("email",email));
		nameValuePairs.add(new BasicNameValuePair("nickname",nickname));
		// The aid is read once here, so a later change to the session value does not reach this
		// request.
		nameValuePairs.add(new BasicNameValuePair("aid",LCRMSession.getAID()));

	}

}
