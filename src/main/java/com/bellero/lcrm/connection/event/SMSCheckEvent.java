/*
 * Builds a v_code_check request from a verification code and a phone number. It uses the same
 * order as VerifyEvent but sends no m_id, and sending is inherited.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class SMSCheckEvent extends BaseConnectionEvent{

	private String API_TYPE = "v_code_check";

	public SMSCheckEvent(Context context, String v_code, String phone) {
		mContext = context;
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("v_code", v_code));
		nameValuePairs.add(new BasicNameValuePair("phone", phone));
	}
	
}
