/*
 * Requests "get_shopcar_freight" with aid and cid via httpPost and relays the raw reply to
 * mHandler as SUCCESS or ERROR, tagged with this class name. Both ids are fixed at construction
 * and added even if null. A chained mSubEvent is posted only after a successful reply.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetShoppingCartFreightEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "get_shopcar_freight";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public GetShoppingCartFreightEvent(Context ctx,
			String aid,
			String cid) {

		mContext = ctx;

		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));

	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		// Failure means the reply equals "Error" exactly; other text passes as success without
		// being checked.
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetShoppingCartFreightEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			// Posting the chained event here runs requests one after another within this call.
			if(mSubEvent!=null)
				mSubEvent.post();

		}else{

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetShoppingCartFreightEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}

}
