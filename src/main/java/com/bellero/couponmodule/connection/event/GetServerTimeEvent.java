/*
 * Sends get_time with only order and aid ahead of the device fields. BaseConnectionEvent passes
 * the raw reply string to the handler, which is left to parse it.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetServerTimeEvent extends BaseConnectionEvent {

	private String API_TYPE = "get_time";

	public GetServerTimeEvent(Context mContext) {
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
	}
}
