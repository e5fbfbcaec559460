/*
 * Builds a get_module_content request carrying moid, apid, m_id and type, in that order after
 * order. The sample shows moid PRIVILEGE with type FIELD; the class itself passes whatever the
 * caller supplies.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetMemberEditField extends BaseConnectionEvent{

	/*{ 
	  "order":"get_module_content",
	  "moid":"PRIVILEGE",
	  "m_id":"M000000001", 
	  "type":"FIELD",
	}*/
	
	private String API_TYPE = "get_module_content";
	
	public GetMemberEditField(Context context, String moid, String apid, String m_id, String type) {
		mContext = context;
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("m_id", m_id));
		nameValuePairs.add(new BasicNameValuePair("type", type));		
	}
}
