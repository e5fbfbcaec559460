/*
 * Sends the same "get_module_content" request shape as the other module events here, with aid,
 * moid and apid. It differs only in the class name it reports. That name in the message bundle is
 * what separates this reply from theirs, since what and obj carry the same kinds of values.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetRecoLinkEvent extends ConnectionEvent {

	/* API TYPE */
	private String API_TYPE = "get_module_content";

	/* PROPERTY */
	private Context mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public GetRecoLinkEvent(Context ctx, String aid, String moid, String apid) {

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
		// An exact "Error" reply is the failure case. Anything else, including an empty string, is
		// SUCCESS.
		if (result.compareTo("Error") != 0) {

			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetRecoLinkEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			// The follow-on runs in this same call, right after the success message is queued. It
			// does not wait for the handler to process that message.
			if (mSubEvent != null)
				mSubEvent.post();

		} else {

			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetRecoLinkEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}
}
