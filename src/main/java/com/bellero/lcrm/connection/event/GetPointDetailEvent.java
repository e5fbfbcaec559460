/*
 * Builds a get_module_content request for a single point entry, adding moid, apid, m_id, then p_id
 * after order. The sample shows moid POINTS; values are passed through unchanged.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetPointDetailEvent extends BaseConnectionEvent{

	/*{ 
	  "order":"get_module_content", 
	  "moid":"POINTS", 
	  "m_id":"M000000001", 
	  "p_id":"PT000000005"
	}*/
	
	private String API_TYPE = "get_module_content";
	
	public GetPointDetailEvent(Context context, String moid, String apid, String m_id, String p_id) {
		mContext = context;
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("m_id", m_id));
		nameValuePairs.add(new BasicNameValuePair("p_id", p_id));
	}
}
