/*
 * Loads the buyer details for a card-cart order with the "get_shopcar2_order_user_info" action.
 * The constructor fixes a form of the action name plus the non-null ids. post() sends it and
 * reports the raw reply as SUCCESS or ERROR through the inherited handler, with the class name
 * under "class". Only a success lets the chained sub-event run.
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
 * GetOrderUserInfoEvent for the card cart. Null values are not sent.
 */
public class GetCardOrderUserInfoEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "get_shopcar2_order_user_info";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public GetCardOrderUserInfoEvent(Context ctx,
			String aid,
			String cid,
			String wmid,
			String fb_id) {

		mContext = ctx;

		nameValuePairs = new ArrayList<NameValuePair>();
		// The pairs are added as aid, wmid, cid, fb_id, not in the constructor's parameter order
		// aid, cid, wmid, fb_id, and null ids are left out.
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		if(aid!=null)
			nameValuePairs.add(new BasicNameValuePair("aid", aid));
		if(wmid!=null)
			nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		if(cid!=null)
			nameValuePairs.add(new BasicNameValuePair("cid", cid));
		if(fb_id!=null)
			nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		// The reply is checked only against "Error"; its content is not read here.
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetCardOrderUserInfoEvent.class.getName());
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
				bundler.putString("class", GetCardOrderUserInfoEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}

}
