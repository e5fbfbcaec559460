/*
 * Builds an exchange-cancel request with cid and exchangeNum fields.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CancelExchangeItemEvent extends BaseConnectionEvent {
	
	public CancelExchangeItemEvent(Context context, String cid, String exchangeNum) {

		mContext = context;
		// The exchange host is read here, so initExchangeWithHost must run first; only
		// exchangePost sends to this URL, appending aid.
		apiURL = LCRMSession.getExchangeApiHost() + "ProductApi/ExchangeCancel";
		
		nameValuePairs = new ArrayList<NameValuePair>();
		NameValuePair values = null;
		values = new BasicNameValuePair("cid", cid);
		nameValuePairs.add(values);
		values = new BasicNameValuePair("exchangeNum", exchangeNum);
		nameValuePairs.add(values);
		
	}

}
