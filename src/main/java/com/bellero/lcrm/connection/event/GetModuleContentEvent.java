/*
 * Builds a get_module_content request with just apid and moid. Note that apid is added before moid
 * here, the reverse of the order used by the other module-content events.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetModuleContentEvent extends BaseConnectionEvent{

	/*{ 
	  "order":"get_module_content", 
	  "apid": "FACEBOOK/GOOGLE..." 
	  "moid":"MESSAGE", 
	}*/
	
	private String API_TYPE = "get_module_content";
	
	public GetModuleContentEvent(Context context, String apid, String moid) {
		mContext = context;
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
	}
}
