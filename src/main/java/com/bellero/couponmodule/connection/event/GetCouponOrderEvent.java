/*
 * Builds get_content_coupon_order_find requests in two forms, chosen by the constructor. One is a
 * paged list by apid, cid and fb_id; the other also names an oid and oct_id. Both add cid before
 * apid.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCouponOrderEvent extends BaseConnectionEvent {
	private String API_TYPE = "get_content_coupon_order_find";

	/**
	 * Four String arguments pick this form; start is sent only when non-null.
	 */
	public GetCouponOrderEvent (Context mContext, String apid, String cid, String fb_id, String start) {
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
        if(start != null)
        	nameValuePairs.add(new BasicNameValuePair("start", start));
	}
	
	/**
	 * Five String arguments pick this form. oid and oct_id are always added, a null being sent as
	 * an empty value, and no start is sent.
	 */
	public GetCouponOrderEvent(Context mContext, String apid, String cid, String fb_id, String oid, String oct_id) {
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
        nameValuePairs.add(new BasicNameValuePair("oid", oid));
        nameValuePairs.add(new BasicNameValuePair("oct_id", oct_id));
	}
}
