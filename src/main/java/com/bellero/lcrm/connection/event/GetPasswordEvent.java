/*
 * Builds a forget_pass request with order and the given email, in that order; the email is sent
 * exactly as supplied, with no checks.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetPasswordEvent extends BaseConnectionEvent{

	/*{
	 *"order":"forget_pass",
	 *"email":"",
	 * */
	
	
	private String API_TYPE = "forget_pass";
	
	public GetPasswordEvent(Context context, String email) {
		mContext = context;
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("email", email));
	}
}
