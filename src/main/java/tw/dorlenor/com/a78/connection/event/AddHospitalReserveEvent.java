/*
 * Sends one appointment booking to the server and hands the reply to a handler. Every argument is
 * optional: a null one is not posted, so the server sees only the fields given. post() posts once,
 * then either queues SUCCESS with the reply and starts any chained sub-event, or queues ERROR when
 * the reply is "Error".
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A member's appointment in a clinic's session.
 */
public class AddHospitalReserveEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "add_hospital_reserve";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public AddHospitalReserveEvent(Context ctx,
			String aid,
			String moid,
			String apid,
			String cid,
			String hcid,
			String htid,
			String time,
			String card_num,
			String name,
			String phone) {

		mContext = ctx;

		// The action name goes first, then each non-null argument under its own key; empty strings
		// are not filtered and are sent as empty values.
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		if(aid!=null)
			nameValuePairs.add(new BasicNameValuePair("aid", aid));
		if(moid!=null)
			nameValuePairs.add(new BasicNameValuePair("moid", moid));
		if(apid!=null)
			nameValuePairs.add(new BasicNameValuePair("apid", apid));
		if(cid!=null)
			nameValuePairs.add(new BasicNameValuePair("cid", cid));
		if(hcid!=null)
			nameValuePairs.add(new BasicNameValuePair("hcid", hcid));
		if(htid!=null)
			nameValuePairs.add(new BasicNameValuePair("htid", htid));
		if(time!=null)
			nameValuePairs.add(new BasicNameValuePair("time", time));
		if(card_num!=null)
			nameValuePairs.add(new BasicNameValuePair("card_num", card_num));
		if(name!=null)
			nameValuePairs.add(new BasicNameValuePair("name", name));
		if(phone!=null)
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		// compareTo against "Error" is an exact, case-sensitive match, so a reply like "error" or
		// "Error: ..." is treated as success.
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				// The "class" entry lets one handler serving many events route this reply; without
				// it the receiver could not tell a booking reply from others.
				bundler.putString("class", AddHospitalReserveEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			// Runs the next request in the chain on this same thread, and only when the booking
			// succeeded.
			if(mSubEvent!=null)
				mSubEvent.post();

		}else{

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddHospitalReserveEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}

}
