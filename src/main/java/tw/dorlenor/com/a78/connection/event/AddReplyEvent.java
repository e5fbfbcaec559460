/*
 * Sends a comment for a content item and reports the server's reply to a handler. Each argument is
 * added only when non-null. post() posts once, then either sends a SUCCESS message with the raw
 * reply and starts the chained sub-event, or sends ERROR when the reply is exactly "Error".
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
 * Posts a comment on a content item.
 */
public class AddReplyEvent extends ConnectionEvent {

	/* API TYPE */
	private String API_TYPE = "add_content_reply";

	/* PROPERTY */
	private Context mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public AddReplyEvent(Context ctx,
			String aid,
			String wmid,
			String apid,
			String moid,
			String cid,
			String content) {

		mContext = ctx;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		if (aid != null)
			nameValuePairs.add(new BasicNameValuePair("aid", aid));
		if (wmid != null)
			nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		if (apid != null)
			nameValuePairs.add(new BasicNameValuePair("apid", apid));
		if (moid != null)
			nameValuePairs.add(new BasicNameValuePair("moid", moid));
		if (cid != null)
			nameValuePairs.add(new BasicNameValuePair("cid", cid));
		// A null content omits the comment text entirely, but an empty string is still sent; the
		// constructor does no blank check of its own.
		if (content != null)
			nameValuePairs.add(new BasicNameValuePair("content", content));
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		// Only the exact text "Error" is failure; other replies, including empty ones, go to the
		// SUCCESS branch.
		if (result.compareTo("Error") != 0) {

			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddReplyEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			// Runs the next chained request only after the comment succeeded and its message is
			// queued.
			if (mSubEvent != null)
				mSubEvent.post();

		} else {

			// On ERROR the chain ends here, and nothing after this event runs.
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddReplyEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}
}
