/*
 * Builds a get_module_content request that updates a member's data. moid, apid, email, m_id and
 * type are always sent, while the field id and value clumps and the four location ids are added
 * only when non-null. Sending and reply handling come from the inherited base class.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class UpdateMemberInfoEvent extends BaseConnectionEvent
{

	private String API_TYPE = "get_module_content";

	public UpdateMemberInfoEvent(	Context mContext,
									String field_id_clump,
									String value_clump,
									String moid,
									String apid,
									String email,
									String m_id,
									String type,
									String smcoid,
									String smsid,
									String smcid,
									String smaid)
	{
		this.mContext = mContext;
		// Appends to the inherited list, so it relies on the base class having created that list.
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("m_id", m_id));
		nameValuePairs.add(new BasicNameValuePair("type", type));
		// With both clumps null, no field changes are sent, only the fixed pairs and any non-null
		// location ids.
		if(field_id_clump != null)
			nameValuePairs.add(new BasicNameValuePair("field_id_clump", field_id_clump));
		if(value_clump != null)
			nameValuePairs.add(new BasicNameValuePair("value_clump", value_clump));
		if(smcoid != null)
			nameValuePairs.add(new BasicNameValuePair("smcoid", smcoid));
		if(smsid != null)
			nameValuePairs.add(new BasicNameValuePair("smsid", smsid));
		if(smcid != null)
			nameValuePairs.add(new BasicNameValuePair("smcid", smcid));
		if(smaid != null)
			nameValuePairs.add(new BasicNameValuePair("smaid", smaid));
	}

}
