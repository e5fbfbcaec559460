/*
 * Asks the server for a location list under the order get_sys_map, sending only the non-null ids
 * among smcoid, smsid, smcid and smaid. The inherited httpPost does the request. post then sends
 * the inherited handler a SUCCESS or ERROR message whose arg1 echoes setInfoType and whose bundle
 * names this class, so one handler can tell replies apart.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import org.apache.http.message.BasicNameValuePair;

public class GetSystemMapEvent extends BaseConnectionEvent{

	private String API_TYPE = "get_sys_map";
	public static final int TYPE_COUNTRY = 0;
	public static final int TYPE_STATE = 1;
	public static final int TYPE_CITY = 2;
	public static final int TYPE_AREA = 3;
	
	/**
	 * Stays 0 until setInfoType is called, and is copied into arg1 of every result message.
	 */
	private int getType;
	
	public GetSystemMapEvent(Context mContext, String smcoid ,String smsid, String smcid, String smaid) {
		this.mContext = mContext;
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		// Null ids are left out entirely, so the server gets no key for them rather than an empty
		// value.
		if(smcoid != null)
		nameValuePairs.add(new BasicNameValuePair("smcoid",smcoid));
		if(smsid != null)
		nameValuePairs.add(new BasicNameValuePair("smsid",smsid));
		if(smcid != null)
		nameValuePairs.add(new BasicNameValuePair("smcid",smcid));
		if(smaid != null)
		nameValuePairs.add(new BasicNameValuePair("smaid",smaid));
	}
	
	public void setInfoType(int type){
		this.getType = type;
	}

	@Override
	public void post() {
		
		String resp = httpPost(mContext, nameValuePairs);
		// The literal "Error" marks a failed request; any other text, even empty, counts as
		// success.
		if(resp.compareTo("Error") != 0){
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = resp;
				msg.arg1=getType;
				Bundle bundler=new Bundle();
				bundler.putString("class", this.getClass().getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// The sub-event is posted only on success, after the handler has been sent its
			// message.
			if(mSubEvent != null)
				mSubEvent.post();
		}
		else
		{
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = resp;
				msg.arg1=getType;
				Bundle bundler=new Bundle();
				bundler.putString("class", this.getClass().getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
	
	
	

}
