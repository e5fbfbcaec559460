/*
 * Builds a sina_login_test request like the sina_login one but without an email. Only the account
 * id, the nickname and the session aid are sent, through the inherited base class.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class LoginWithSinaTestEvent extends BaseConnectionEvent
{

	private String API_TYPE = "sina_login_test";

	public LoginWithSinaTestEvent(Context mContext, String sina_id, String nickname)
	{
		this.mContext = mContext;
		// Because a fresh list is made here, only the four pairs below are sent.
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("sina_id", sina_id));
		nameValuePairs.add(new BasicNameValuePair("nickname", nickname));
		nameValuePairs.add(new BasicNameValuePair("aid", LCRMSession.getAID()));
	}
}
