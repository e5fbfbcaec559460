/*
 * Builds a request to the exchange host's ProductApi/ProductList endpoint, sending the given item
 * type under the parameter name Category.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetExchangeItemListEvent extends BaseConnectionEvent{

	public GetExchangeItemListEvent(Context context, String itemType) {
		mContext = context;
		// The path is appended directly to the host, so the host string must supply the trailing
		// separator.
		apiURL = new StringBuilder().append(LCRMSession.getExchangeApiHost()).append("ProductApi/ProductList").toString();
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("Category", itemType));
	}
	
}
