/*
 * Builds a join_member request from eleven profile and location fields for the inherited base
 * class to send. RegisterEvent uses the same order value, but here every field is added whether or
 * not it is null, and no session aid is sent.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class JoinMemberEvent extends BaseConnectionEvent{

	private String API_TYPE = "join_member";

	public JoinMemberEvent(
			Context mContext,
			String name,
			String email,
			String password,
			String phone,
			String birthday,
			String smcoid,
			String smsid,
			String smcid,
			String smaid,
			String address,
			String join_type
			) {
		this.mContext = mContext;
		// Appends to the inherited list instead of replacing it, so it relies on the base class
		// having created that list.
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("name",name));
		nameValuePairs.add(new BasicNameValuePair("email",email));
		nameValuePairs.add(new BasicNameValuePair("password",password));
		nameValuePairs.add(new BasicNameValuePair("phone",phone));
		nameValuePairs.add(new BasicNameValuePair("birthday",birthday));
		nameValuePairs.add(new BasicNameValuePair("smcoid",smcoid));
		nameValuePairs.add(new BasicNameValuePair("smsid",smsid));
		nameValuePairs.add(new BasicNameValuePair("smcid",smcid));
		nameValuePairs.add(new BasicNameValuePair("smaid",smaid));
		nameValuePairs.add(new BasicNameValuePair("address",address));
		nameValuePairs.add(new BasicNameValuePair("join_type",join_type));
	}

}
