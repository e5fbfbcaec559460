/*
 * Requests one item through get_module_content by moid, apid, cid and sg_id, using
 * BaseConnectionEvent's key constants for the first three. GetCouponListEvent and SearchEvent use
 * the same order value, so only the parameters sent tell them apart; here every one is always
 * sent.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCouponDetailEvent extends BaseConnectionEvent {
	private String API_TYPE = "get_module_content";

	public GetCouponDetailEvent(Context mContext, String moid, String apid, String cid, String sg_id) {
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
        nameValuePairs.add(new BasicNameValuePair(MOID, moid));
        nameValuePairs.add(new BasicNameValuePair(APID, apid));
        nameValuePairs.add(new BasicNameValuePair(CID, cid));
        nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
	}
}
