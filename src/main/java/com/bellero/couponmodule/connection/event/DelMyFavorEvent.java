/*
 * Sends del_content_coupon_goods_bookmarks with cid, sg_id and fb_id, using the same keys in the
 * same order as AddMyFavorEvent, so the two differ only in the order value. Null values are still
 * sent, as empty strings.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DelMyFavorEvent extends BaseConnectionEvent {
	private String API_TYPE = 	"del_content_coupon_goods_bookmarks";

	public DelMyFavorEvent(Context mContext, String cid, String sg_id, String fb_id) {
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
        nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
	}
}
