/*
 * Builds an email_check request whose own fields are only order and email; post() adds auth_id,
 * mobile_type and aid.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckEmailEvent extends BaseConnectionEvent {

	private String API_TYPE = "email_check";	
	
	public CheckEmailEvent(Context context, String email) {

		mContext = context;

		nameValuePairs = new ArrayList<NameValuePair>();
		NameValuePair values = null;
		values = new BasicNameValuePair("order", API_TYPE);
		nameValuePairs.add(values);
		values = new BasicNameValuePair("email", email);
		nameValuePairs.add(values);
		
	}
}
