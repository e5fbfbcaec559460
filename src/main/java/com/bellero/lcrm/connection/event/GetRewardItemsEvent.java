/*
 * Builds the request for a card's reward event list: a URL on the exchange API host plus an
 * optional cid, both stored in the fields inherited from BaseConnectionEvent.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetRewardItemsEvent extends BaseConnectionEvent{

	/**
	 * The reward events of a card, from EventApi/EventList on the exchange host.
	 */
	public GetRewardItemsEvent(Context context, String cid) {
		mContext = context;
		apiURL = new StringBuilder().append(LCRMSession.getExchangeApiHost()).append("EventApi/EventList").toString();
		nameValuePairs = new ArrayList<>();
		// A null cid leaves the parameter list empty.
		if (cid != null) {
			nameValuePairs.add(new BasicNameValuePair("cid", cid));
		}
	}

}
