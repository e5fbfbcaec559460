/*
 * Sends a "get_shopcar_message" request built from aid, moid, apid and cid and forwards the raw
 * reply to mHandler. The constructor takes cid before moid and apid, but adds the pairs as aid,
 * moid, apid, cid, so argument order differs from the order sent. The outcome is tagged SUCCESS or
 * ERROR, and a chained mSubEvent follows only on success.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetShoppingCartInfoEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "get_shopcar_message";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;
	
	/**
	 * Watch the parameter order: cid is the second argument, and moid and apid come after it.
	 */
	public GetShoppingCartInfoEvent(Context ctx,
			String aid,
			String cid,
			String moid,
			String apid) {
		
		mContext = ctx;
		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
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
				// Each message carries this class name, so a handler serving several events can
				// route the reply.
				bundler.putString("class", GetShoppingCartInfoEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			// The follow-on event is skipped when the reply is "Error".
			if(mSubEvent!=null)
				mSubEvent.post();

		}else{

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetShoppingCartInfoEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}

}
