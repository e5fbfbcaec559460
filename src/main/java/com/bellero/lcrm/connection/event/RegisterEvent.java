/*
 * Builds a join_member request from two clumped strings of field ids and values plus a join type,
 * for the inherited base class to send. The optional account id and the four location ids are
 * included only when non-null, and the session aid is always appended last.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;

import org.apache.http.message.BasicNameValuePair;

public class RegisterEvent extends BaseConnectionEvent{

	private String API_TYPE = "join_member";
	
	public RegisterEvent(Context mContext,
		 				String field_id_clump,
		 				String value_clump,
		 				String join_type,
		 				String fb_id,
						String smcoid,
						String smsid,
						String smcid,
						String smaid
						){
		
		this.mContext = mContext;
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("field_id_clump",field_id_clump));
		nameValuePairs.add(new BasicNameValuePair("value_clump",value_clump));
		nameValuePairs.add(new BasicNameValuePair("join_type",join_type));
		// Optional pairs are skipped when null, so the server sees no key for them rather than an
		// empty value.
		if(fb_id != null)
		nameValuePairs.add(new BasicNameValuePair("fb_id",fb_id));
		if(smcoid != null)
		nameValuePairs.add(new BasicNameValuePair("smcoid",smcoid));
		if(smsid != null)
		nameValuePairs.add(new BasicNameValuePair("smsid",smsid));
		if(smcid != null)
		nameValuePairs.add(new BasicNameValuePair("smcid",smcid));
		if(smaid != null)
		nameValuePairs.add(new BasicNameValuePair("smaid",smaid));
		nameValuePairs.add(new BasicNameValuePair("aid",LCRMSession.getAID()));
	}
}
