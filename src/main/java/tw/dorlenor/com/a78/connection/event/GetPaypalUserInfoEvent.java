/*
 * Posts a "get_paypal_order_user_info" request carrying the aid, wmid, cid and fb_id values, then
 * hands the raw reply to mHandler tagged SUCCESS or ERROR. Parameters are captured in the
 * constructor, so post only sends and dispatches. On success any chained mSubEvent is posted next.
 * On the "Error" reply the chain stops.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetPaypalUserInfoEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "get_paypal_order_user_info";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;
	
	public GetPaypalUserInfoEvent(Context ctx,
								  String aid,
								  String cid,
								  String wmid,
								  String fb_id) {

		mContext = ctx;
		
		// Pairs are added without null checks, so a null argument still becomes a pair with a null
		// value.
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));

	}
	
	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				// obj carries the reply string itself, so the receiver has to parse it.
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetPaypalUserInfoEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			if(mSubEvent!=null)
				mSubEvent.post();

		}else{

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				// Tagging the message with this class name keeps replies distinguishable when one
				// handler serves many events.
				bundler.putString("class", GetPaypalUserInfoEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}

}
