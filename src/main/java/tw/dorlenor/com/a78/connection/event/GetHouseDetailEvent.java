/*
 * Fetches content with order get_module_content for a single record (ho_id) and forwards the raw
 * reply. The constructor adds aid, apid, moid, cid and ho_id in that order, leaving out nulls. Its
 * parameters take apid before moid, unlike the map and message events. post sends the pairs with
 * httpPost and reports SUCCESS, then runs the chained sub-event. A reply of exactly "Error" is
 * reported as ERROR.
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
 * One house of the house module (ho_id): its fields in get_module_content and its name/value rows.
 */
public class GetHouseDetailEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "get_module_content";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	/**
	 * Argument order is aid, apid, moid, so swapping moid and apid here sends each value under the
	 * other key.
	 */
	public GetHouseDetailEvent(Context ctx,
			String aid,
			String apid,
			String moid,
			String cid,
			String ho_id) {

		mContext = ctx;

		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		if(aid!=null)
			nameValuePairs.add(new BasicNameValuePair("aid", aid));
		if(apid!=null)
			nameValuePairs.add(new BasicNameValuePair("apid", apid));
		if(moid!=null)
			nameValuePairs.add(new BasicNameValuePair("moid", moid));
		if(cid!=null)
			nameValuePairs.add(new BasicNameValuePair("cid", cid));
		// Without ho_id the request carries only the module ids.
		if(ho_id!=null)
			nameValuePairs.add(new BasicNameValuePair("ho_id", ho_id));
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		// Treats every reply except the string "Error" as success.
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				// The class name distinguishes this reply from other get_module_content replies
				// sent to the same handler.
				bundler.putString("class", GetHouseDetailEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			// Runs only when the request did not fail.
			if(mSubEvent!=null)
				mSubEvent.post();

		}else{

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetHouseDetailEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}

}
