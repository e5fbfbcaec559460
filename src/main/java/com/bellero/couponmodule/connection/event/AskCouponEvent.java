/*
 * Builds the add_content_coupon_order_over request with cid, apid and fb_id, plus sg_id when one
 * is given. BaseConnectionEvent sends it and reports the reply.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AskCouponEvent extends BaseConnectionEvent {
	private String API_TYPE = "add_content_coupon_order_over";

	public AskCouponEvent(Context mContext, String cid, String apid, String fb_id, String sg_id) {
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
        // A null sg_id leaves the key out of the query entirely, whereas genURL would send a null
        // value that was added as an empty string.
        if(sg_id != null){
        	nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
        }
	}
}
