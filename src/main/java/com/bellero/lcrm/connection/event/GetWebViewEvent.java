/*
 * Builds a get_module_content request with just apid and moid, leaving sending to the inherited
 * base class. A new list is created, so no earlier pairs are carried over.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetWebViewEvent extends BaseConnectionEvent{

	private String API_TYPE = "get_module_content";
	

	public GetWebViewEvent(Context mContext, String apid, String moid) {
		this.mContext = mContext;
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("apid",apid));
		nameValuePairs.add(new BasicNameValuePair("moid",moid));
	}

}
