/*
 * Builds a v_code_check request from a code and a member id, plus either an email or a phone
 * number chosen by checkType.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class VerifyEvent extends BaseConnectionEvent{
	
	public static final int EMAIL_VERIFY = 0;
	public static final int SMS_VERIFY = 1;
	private String API_TYPE = "v_code_check";
	
	public VerifyEvent(Context mContext, int checkType, String m_id,String v_code,
			String data) {
		this.mContext = mContext;
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("v_code",v_code));
		nameValuePairs.add(new BasicNameValuePair("m_id",m_id));
		// Only EMAIL_VERIFY (0) and SMS_VERIFY (1) add the data value; any other checkType sends
		// no email or phone at all.
		switch(checkType){
		case EMAIL_VERIFY:
			nameValuePairs.add(new BasicNameValuePair("email",data));
			break;
		case SMS_VERIFY:
			nameValuePairs.add(new BasicNameValuePair("phone",data));
			break;
		
		}
	}
}
