/*
 * Pages through get_module_content by moid and apid, with optional start, cst_id and sec_id
 * values.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCouponListEvent extends BaseConnectionEvent {
	private String API_TYPE = "get_module_content";

	public GetCouponListEvent(Context mContext, String moid, String apid, String start, String cst_id, String sec_id) {
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
        nameValuePairs.add(new BasicNameValuePair(MOID, moid));
        nameValuePairs.add(new BasicNameValuePair(APID, apid));
        // Each optional argument is sent only when non-null, so a null omits the key instead of
        // sending an empty value. For example, start "20" with both ids null gives order, aid,
        // moid, apid and start only.
        if(start != null)
        	nameValuePairs.add(new BasicNameValuePair("start", start));
        if(cst_id != null)
        	nameValuePairs.add(new BasicNameValuePair(CSTID, cst_id));
        if(sec_id != null)
        	nameValuePairs.add(new BasicNameValuePair(SECID, sec_id));
	}
}
