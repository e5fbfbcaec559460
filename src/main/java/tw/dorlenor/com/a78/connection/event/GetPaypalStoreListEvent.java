/*
 * Builds a request for the "get_module_content" order with a store-list flag and posts it through
 * the inherited httpPost, then reports the outcome to mHandler. The constructor fixes every
 * parameter, so each instance always sends the same request, even if post is called again. A reply
 * equal to "Error" takes the error branch. Any other string counts as success and is passed on
 * unparsed.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetPaypalStoreListEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "get_module_content";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public GetPaypalStoreListEvent(Context ctx,
			String aid,
			String moid,
			String apid,
			String cid,
			String cst_id,
			String start) {

		mContext = ctx;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("cst_id", cst_id));
		// The "storelist" value is fixed at "1" rather than taken from a caller, so every request
		// from this class carries it.
		nameValuePairs.add(new BasicNameValuePair("storelist", "1"));
		nameValuePairs.add(new BasicNameValuePair("start", start));

	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		// Only an exact match with "Error" takes the failure path. An empty string or any other
		// reply is delivered as SUCCESS.
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				// The class name in the data bundle lets a handler shared by several events tell
				// which one replied.
				bundler.putString("class", GetPaypalStoreListEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			// The follow-on event runs only after a successful reply, once the message has been
			// queued, so a failure stops the chain here.
			if(mSubEvent!=null)
				mSubEvent.post();

		}else{

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetPaypalStoreListEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}
}
