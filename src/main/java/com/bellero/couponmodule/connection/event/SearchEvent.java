/*
 * Queries get_module_content with a search term under the SEARCH key, plus moid, apid and start.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchEvent extends BaseConnectionEvent {
	private String API_TYPE = "get_module_content";

	public SearchEvent(Context mContext, String moid, String apid, String start, String search) {
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
        nameValuePairs.add(new BasicNameValuePair(MOID, moid));
        nameValuePairs.add(new BasicNameValuePair(APID, apid));
        // Unlike GetCouponListEvent, start is always sent here; a null start or search goes out as
        // an empty value, since genURL encodes null as empty.
        nameValuePairs.add(new BasicNameValuePair("start", start));
        nameValuePairs.add(new BasicNameValuePair(SEARCH, search));
	}
}
