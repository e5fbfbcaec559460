/*
 * Builds a request whose only parameter is order=get_privacy_policy; apiURL is left as inherited
 * from BaseConnectionEvent.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetPrivacyEvent extends BaseConnectionEvent{

	/*{
	 *"order":"get_privacy_policy",
	 * */
	
	private String API_TYPE = "get_privacy_policy";
	
	public GetPrivacyEvent(Context context) {
		mContext = context;
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
	}
}
