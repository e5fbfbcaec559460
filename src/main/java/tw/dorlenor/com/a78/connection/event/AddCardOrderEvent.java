/*
 * Builds an add_shopcar2_order form that sets one goods' quantity in the card cart for the member,
 * and when run posts it and hands the raw reply to the handler. A reply of exactly "Error" goes
 * out as ERROR; anything else goes out as SUCCESS, tagged with this class's name. A chained sub
 * event runs only after success.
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
 * AddOrderEvent for the card cart: sets the quantity of one goods in it. Null values are not sent.
 */
public class AddCardOrderEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "add_shopcar2_order";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public AddCardOrderEvent(Context ctx,
			String aid,
			String wmid,
			String fb_id,
			String apid,
			String moid,
			String cid,
			String cst_id,
			String sg_id,
			String count) {

		mContext = ctx;

		nameValuePairs = new ArrayList<NameValuePair>();
		// order is always the first pair, so the server sees the call name before the optional
		// values.
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		if(aid!=null)
			nameValuePairs.add(new BasicNameValuePair("aid", aid));
		if(wmid!=null)
			nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		if(fb_id!=null)
			nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
		if(apid!=null)
			nameValuePairs.add(new BasicNameValuePair("apid", apid));
		if(moid!=null)
			nameValuePairs.add(new BasicNameValuePair("moid", moid));
		if(cid!=null)
			nameValuePairs.add(new BasicNameValuePair("cid", cid));
		if(cst_id!=null)
			nameValuePairs.add(new BasicNameValuePair("cst_id", cst_id));
		if(sg_id!=null)
			nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
		// The quantity is sent under the key user_count, while every other value keeps its own
		// parameter name.
		if(count!=null)
			nameValuePairs.add(new BasicNameValuePair("user_count", count));
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddCardOrderEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			// Runs on the same worker thread right after the handler message, so chained cart
			// requests go in order.
			if(mSubEvent!=null)
				mSubEvent.post();

		}else{

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				// On failure the message object is the "Error" string itself, and no sub event
				// runs.
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddCardOrderEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}

}
