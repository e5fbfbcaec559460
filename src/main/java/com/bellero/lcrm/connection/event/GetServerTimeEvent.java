/*
 * Builds a request whose only parameter is order=get_time; apiURL is left as inherited from
 * BaseConnectionEvent.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetServerTimeEvent extends BaseConnectionEvent{

	private String API_TYPE = "get_time";
	
	public GetServerTimeEvent(Context context) {
		mContext = context;
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
	}
	
}
