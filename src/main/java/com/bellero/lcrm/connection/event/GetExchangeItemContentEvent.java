/*
 * Builds a request to the exchange host's ProductApi/ProductContent endpoint with one parameter,
 * Itemcode, taken unchanged from itemCode.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetExchangeItemContentEvent extends BaseConnectionEvent{

	public GetExchangeItemContentEvent(Context context, String itemCode) {
		mContext = context;
		// The host is joined to the path with no separator added, so the host string must end with
		// one.
		apiURL = new StringBuilder().append(LCRMSession.getExchangeApiHost()).append("ProductApi/ProductContent").toString();
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("Itemcode", itemCode));
	}
	
}
