/*
 * Builds a get_module_content request for a message list, adding moid, apid, m_id and start after
 * order. start is passed through as a string; the sample uses "1", apparently as the first
 * position of a page.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetMessageNotifyListEvent extends BaseConnectionEvent{

	/*{ 
	  "order":"get_module_content", 
	  "moid":"MESSAGE", 
	  "apid": "FACEBOOK/GOOGLE..." 
	  "m_id":"M000000001", 
	  "start":"1",
	}*/
	
	private String API_TYPE = "get_module_content";
	
	public GetMessageNotifyListEvent(Context context, String moid, String apid, String m_id, String start) {
		mContext = context;
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("m_id", m_id));
		nameValuePairs.add(new BasicNameValuePair("start", start));
	}
}
