/*
 * Builds a request whose only parameter is order=get_module_list; apiURL is left as inherited from
 * BaseConnectionEvent.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetModuleEvent extends BaseConnectionEvent{

	/*{
	 *"order":"get_module_list",
	 */
	
	private String API_TYPE = "get_module_list";
	
	public GetModuleEvent(Context context) {
		mContext = context;
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
	}
}
