/*
 * Asks for the "get_shopcar2_cash_info" data of one order, identified by aid, moid, apid and an
 * order number, and reports the raw reply to mHandler. The request list is built once in the
 * constructor. post sends it, posts a SUCCESS or ERROR message and, on success, continues with any
 * chained mSubEvent.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetShopcarCashInfoEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "get_shopcar2_cash_info";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;
	
	public GetShopcarCashInfoEvent(Context ctx,
								   String aid,
								   String moid,
								   String apid,
								   String orderNo) {

		mContext = ctx;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		// The order number goes under the key "OrderNo" with a capital O and N, unlike the
		// lower-case keys beside it.
		nameValuePairs.add(new BasicNameValuePair("OrderNo", orderNo));

	}
	
	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		// Only the exact "Error" string fails; an empty reply still counts as success.
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetShopcarCashInfoEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			if(mSubEvent!=null)
				mSubEvent.post();

		}else{

			// On failure no chained event runs, and the handler gets the "Error" string as obj.
			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetShopcarCashInfoEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}

}
