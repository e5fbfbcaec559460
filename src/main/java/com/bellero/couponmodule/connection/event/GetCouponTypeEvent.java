/*
 * Sends get_content_coupon_goods_type for a single cid, with only order, aid and cid before
 * httpPost appends the device fields. A null cid is sent as an empty value.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCouponTypeEvent extends BaseConnectionEvent {
	private String API_TYPE = "get_content_coupon_goods_type";

	public GetCouponTypeEvent(Context mContext, String cid) {
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
	}
}
