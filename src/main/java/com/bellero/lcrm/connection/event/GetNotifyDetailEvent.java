/*
 * Builds a get_module_content request for one notification's detail, adding moid, apid, s_id, then
 * m_id. The constructor takes s_id before m_id, so callers must pass them in that order, not the
 * order in the sample.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetNotifyDetailEvent extends BaseConnectionEvent{

	/*{ 
	  "order":"get_module_content", 
	  "moid":"MESSAGE", 
	  "m_id":"M000000002",
	  "s_id":"MG000000005" 
	}*/
	
	private String API_TYPE = "get_module_content";
	
	public GetNotifyDetailEvent(Context context, String moid, String apid, String s_id, String m_id) {
		mContext = context;
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("s_id", s_id));		
		nameValuePairs.add(new BasicNameValuePair("m_id", m_id));
	}
}
