/*
 * Builds a get_module_content request with moid, apid, type, m_id and password as form fields, in
 * that order after order.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangePWEvent extends BaseConnectionEvent {

	private String API_TYPE = "get_module_content";	
	
	/**
	 * Sent through post(), the transport then appends auth_id, mobile_type and aid to this list,
	 * so the form carries nine fields.
	 */
	public ChangePWEvent(Context context, String moid, String apid, String type, String m_id, String password) {

		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		NameValuePair values = null;
		
		values = new BasicNameValuePair("order", API_TYPE);
		nameValuePairs.add(values);
		values = new BasicNameValuePair("moid", moid);
		nameValuePairs.add(values);
		values = new BasicNameValuePair("apid", apid);
		nameValuePairs.add(values);
		values = new BasicNameValuePair("type", type);
		nameValuePairs.add(values);
		values = new BasicNameValuePair("m_id", m_id);
		nameValuePairs.add(values);
		values = new BasicNameValuePair("password", password);
		nameValuePairs.add(values);
	}
}
