/*
 * Builds a request whose only parameter is order=member_explain, identical in content to
 * GetExplainEvent; apiURL is left as inherited.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetMemberInfoEvent extends BaseConnectionEvent{

	/*{
	 *"order":"member_explain",
	 */
	
	private String API_TYPE = "member_explain";
	
	public GetMemberInfoEvent(Context context) {
		mContext = context;
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
	}
}
