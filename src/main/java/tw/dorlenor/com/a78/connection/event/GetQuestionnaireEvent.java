/*
 * Posts a "get_module_content" request identified by aid, moid and apid, then passes the raw reply
 * to mHandler with a SUCCESS or ERROR code and this class's name. The three ids are fixed at
 * construction and sent without null checks. After any reply other than "Error", a chained
 * mSubEvent is posted, so a dependent request can be queued behind this one.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetQuestionnaireEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "get_module_content";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public GetQuestionnaireEvent(Context ctx,
			String aid,
			String moid,
			String apid) {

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
				// The reply string is passed unchanged; parsing happens in whatever handles the
				// message.
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetQuestionnaireEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			// Skipped when the request failed, so chained requests never run after an "Error"
			// reply.
			if(mSubEvent!=null)
				mSubEvent.post();
			
		}else{

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetQuestionnaireEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}
}
