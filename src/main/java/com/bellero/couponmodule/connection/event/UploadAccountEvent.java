/*
 * Builds the form parameters for a request whose "order" is set_fb_info, sending the account
 * identifiers and social profile data with login_type fixed at "2". The context goes into mContext
 * and the pairs into nameValuePairs, both fields of the base class.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadAccountEvent extends BaseConnectionEvent {

	private String API_TYPE = "set_fb_info";
	public UploadAccountEvent(Context context, String aid, String wmid, String fb_id, String fb_name, String fb_sex, String fb_email, String profile_imageurl){
		
		mContext = context;
		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
		nameValuePairs.add(new BasicNameValuePair("fb_name", fb_name));
		nameValuePairs.add(new BasicNameValuePair("login_type", "2"));
		// Sex, email and image URL are optional: a null value leaves its pair out entirely rather
		// than sending an empty one.
		if(fb_sex!=null){
			nameValuePairs.add(new BasicNameValuePair("fb_sex", fb_sex));
		}
		if(fb_email!=null){
			nameValuePairs.add(new BasicNameValuePair("fb_email", fb_email));
		}
		if(profile_imageurl!=null){
			nameValuePairs.add(new BasicNameValuePair("profile_imageurl", profile_imageurl));
		}
	}
}
