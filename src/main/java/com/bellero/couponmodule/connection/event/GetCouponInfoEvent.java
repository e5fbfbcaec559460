/*
 * Sends get_content_coupon_message with apid, moid and cid, keyed through the BaseConnectionEvent
 * constants. All are always added, and a null one goes out as an empty value.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCouponInfoEvent extends BaseConnectionEvent {
	private String API_TYPE = "get_content_coupon_message";

	public GetCouponInfoEvent(Context mContext, String apid, String moid, String cid) {
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
        nameValuePairs.add(new BasicNameValuePair(APID, apid));
        nameValuePairs.add(new BasicNameValuePair(MOID, moid));
        nameValuePairs.add(new BasicNameValuePair(CID, cid));
	}
}
