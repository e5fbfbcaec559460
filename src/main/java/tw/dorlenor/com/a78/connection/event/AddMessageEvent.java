/*
 * Posts a message to the server and passes the reply to a handler as a SUCCESS or ERROR message.
 * The constructor collects only the non-null arguments, sending the text under the key "content".
 * post() sends them once and, on success, continues with any chained sub-event.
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
 * Posts a message to a board; with ct_id, a reply to that message.
 */
public class AddMessageEvent extends ConnectionEvent {

	/* API TYPE */
	private String API_TYPE = "add_content_message";

	/* PROPERTY */
	private Context mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public AddMessageEvent(Context ctx,
			String aid,
			String wmid,
			String apid,
			String moid,
			String cid,
			String message,
			String ct_id) {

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
		// The message text travels under "content", not "message"; the server's key differs from
		// the argument name.
		if (message != null)
			nameValuePairs.add(new BasicNameValuePair("content", message));
		// Leaving ct_id null omits the key entirely, so the post goes out as a new message rather
		// than a reply.
		if (ct_id != null)
			nameValuePairs.add(new BasicNameValuePair("ct_id", ct_id));
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		// Any reply other than exactly "Error" is reported as success, chained sub-event included.
		if (result.compareTo("Error") != 0) {

			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddMessageEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			if (mSubEvent != null)
				mSubEvent.post();

		} else {

			// On failure no sub-event runs, so anything chained after this post is dropped.
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddMessageEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}
}
