/*
 * Requests "get_shopcar2_freight" for an account and customer and passes the raw reply to
 * mHandler. It sends the same aid and cid pairs as the "get_shopcar_freight" event. It differs
 * only in its order value and the class name it reports.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetShoppingCartCardFreightEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "get_shopcar2_freight";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;
	
	public GetShoppingCartCardFreightEvent(Context ctx,
			String aid,
			String cid) {
		
		mContext = ctx;
		
		nameValuePairs = new ArrayList<NameValuePair>();
		// The order value alone separates this request from the "get_shopcar_freight" request,
		// which is built the same way.
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));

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
				bundler.putString("class", GetShoppingCartCardFreightEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			// Chained events follow only a successful reply.
			if(mSubEvent!=null)
				mSubEvent.post();
			
		}else{

			// On failure obj is the "Error" string itself.
			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetShoppingCartCardFreightEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}
			
		}
	}

}
