/*
 * Builds a get_login_moid request, adding order, moid, apid and email as pairs in that order. The
 * values are stored as given, with no check, so null or empty arguments reach the request
 * unchanged.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetLoginModeEvent extends BaseConnectionEvent{

	/*{
	 *"order":"get_login_moid",
	 *"moid":"FACEBOOK/GOOGLE/EMAIL",
	 * */
	
	
	private String API_TYPE = "get_login_moid";
	
	public GetLoginModeEvent(Context context, String moid, String apid, String email) {
		mContext = context;
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("email", email));
	}
}
