/*
 * Builds a request that carries only the require_member_field order, appended to the inherited
 * list; all sending is left to the base class.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class RequireMemberFieldEvent extends BaseConnectionEvent{

	private String API_TYPE = "require_member_field";
	

	public RequireMemberFieldEvent(Context mContext) {
		this.mContext = mContext;		
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		
	}

}
