/*
 * Builds a request whose only parameter is order=get_top_banner; apiURL is left as inherited from
 * BaseConnectionEvent.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetBannerEvent extends BaseConnectionEvent{

	/*{
	 *"order":"get_top_banner",
	 */
	
	private String API_TYPE = "get_top_banner";
	
	public GetBannerEvent(Context context) {
		mContext = context;
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
	}
}
