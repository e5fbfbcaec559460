/*
 * Builds a get_module_content request adding moid, apid, type, then m_id after order. The
 * constructor takes type before m_id; it produces the same pairs as GetShowPasswordEvent for the
 * same arguments.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetPWEvent extends BaseConnectionEvent{

	/*{ 
	  "order":"get_module_content",
	  "moid":"PRIVILEGE", 
	  "m_id":"M000000002"
	  "type":"PW"
	}*/
	
	private String API_TYPE = "get_module_content";
	
	public GetPWEvent(Context context, String moid, String apid, String type, String m_id) {
		mContext = context;
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));		
		nameValuePairs.add(new BasicNameValuePair("type", type));		
		nameValuePairs.add(new BasicNameValuePair("m_id", m_id));
	}
}
