/*
 * Builds a request to the exchange host's EventApi/EventContent endpoint with cid and mid.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetRewardDetailEvent extends BaseConnectionEvent{

	public GetRewardDetailEvent(Context context, String mid, String cid) {
		mContext = context;
		// The constructor receives mid before cid but adds cid first, so the parameter order
		// differs from the argument order.
		apiURL = new StringBuilder().append(LCRMSession.getExchangeApiHost()).append("EventApi/EventContent").toString();
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("mid", mid));
	}
	
}
