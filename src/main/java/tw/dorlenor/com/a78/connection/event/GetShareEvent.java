/*
 * Posts a "get_module_content" request for aid, moid and apid and forwards the reply to mHandler
 * tagged with this class name. Success or failure depends only on whether the reply equals
 * "Error"; no content is inspected. Any chained mSubEvent runs only on success.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetShareEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "get_module_content";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;
	
	public GetShareEvent(Context ctx,
			String aid,
			String moid,
			String apid) {
		
		// The context is kept for the httpPost call in post, so the event holds it for its own
		// lifetime.
		mContext = ctx;
		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));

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
				// The class name in the bundle is how a handler shared by several module events
				// tells this reply apart.
				bundler.putString("class", GetShareEvent.class.getName());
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
				bundler.putString("class", GetShareEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}

}
