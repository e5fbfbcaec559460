/*
 * Builds an sms_code_check request with v_code, phone and m_id after the order field.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckSmsCodeEvent extends BaseConnectionEvent {

	private String API_TYPE = "sms_code_check";	
	
	/**
	 * Arguments map one-to-one to form fields of the same names; no value is checked, so a null
	 * passes straight into the list.
	 */
	public CheckSmsCodeEvent(Context context, String v_code, String phone, String m_id) {

		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		NameValuePair values = null;
		values = new BasicNameValuePair("order", API_TYPE);
		nameValuePairs.add(values);
		values = new BasicNameValuePair("v_code", v_code);
		nameValuePairs.add(values);
		values = new BasicNameValuePair("phone", phone);
		nameValuePairs.add(values);
		values = new BasicNameValuePair("m_id", m_id);
		nameValuePairs.add(values);
		
	}

}
