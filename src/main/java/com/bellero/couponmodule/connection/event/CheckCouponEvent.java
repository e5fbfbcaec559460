/*
 * Sends update_content_coupon_order_status with the given checkno and checkno_status, and no cid.
 * Both values are always added; a null one goes out as an empty value through genURL.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckCouponEvent extends BaseConnectionEvent {
	private String API_TYPE = "update_content_coupon_order_status";

	public CheckCouponEvent(Context mContext, String checkno, String checkno_status) {
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
        nameValuePairs.add(new BasicNameValuePair("checkno", checkno));
        nameValuePairs.add(new BasicNameValuePair("checkno_status", checkno_status));
	}
	
}
