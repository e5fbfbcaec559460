/*
 * Builds a send_certification_member request for one member id, sent through the inherited base
 * class.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class SendCertificationEvent extends BaseConnectionEvent{

	private String API_TYPE = "send_certification_member";

	public SendCertificationEvent(Context mContext, String email, String phone,
			String m_id) {
		this.mContext = mContext;
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("m_id",m_id));
		// Email wins: phone is sent only when email is null, and then even if phone itself is
		// null.
		if(email != null){
			nameValuePairs.add(new BasicNameValuePair("email",email));
		}else{
			nameValuePairs.add(new BasicNameValuePair("phone",phone));
		}
	}

}
