/*
 * Sends get_content_coupon_ask_status for a cid, sg_id and fb_id, adding fb_id before cid. All
 * three are always added, and a null one goes out as an empty value through genURL.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetAskStatusEvent extends BaseConnectionEvent {
	private String API_TYPE = "get_content_coupon_ask_status";

	public GetAskStatusEvent(Context mContext, String cid, String sg_id, String fb_id) {
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
        nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
	}

}
