/*
 * Requests the bookmark list with get_content_coupon_goods_bookmarks for a cid and fb_id.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetMyFavorListEvent extends BaseConnectionEvent {
	private String API_TYPE = "get_content_coupon_goods_bookmarks";

	public GetMyFavorListEvent(Context mContext, String cid, String fb_id, String start, String sg_id) {
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
        // start and sg_id are optional and left out of the query when null, unlike
        // AddMyFavorEvent, which always sends sg_id.
        if(start != null)
        	nameValuePairs.add(new BasicNameValuePair("start", start));
        if(sg_id != null)
        	nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
	}
}
