/*
 * Builds a get_module_content request with moid, apid and m_id, in that order after order. It
 * differs from GetMemberEditField only in omitting type; the sample shows moid MEMBER.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetMemberFunctionEvent extends BaseConnectionEvent{

	/*{ 
	  "order":"get_module_content", 
	  "moid":"MEMBER", 
	  "m_id":"M000000002",
	}*/
	
	private String API_TYPE = "get_module_content";
	
	public GetMemberFunctionEvent(Context context, String moid, String apid, String m_id) {
		mContext = context;
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("m_id", m_id));
	}
}
