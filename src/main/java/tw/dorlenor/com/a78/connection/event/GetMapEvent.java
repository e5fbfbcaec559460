/*
 * Fetches map content with order get_module_content and forwards the raw reply to a handler. The
 * constructor adds aid, moid, apid and start, each only when not null. post sends them with
 * httpPost. A reply other than "Error" is reported as SUCCESS and then runs the chained sub-event.
 * "Error" is reported as ERROR and nothing more is run.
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
 * The places of a map module (the map list, and module 17's one place). start is left out when
 * null, as module 17 sends it.
 */
public class GetMapEvent extends ConnectionEvent {

	/* API TYPE */
	private String API_TYPE = "get_module_content";

	/* PROPERTY */
	private Context mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	/**
	 * Unlike the house events, moid comes before apid here.
	 */
	public GetMapEvent(Context ctx,
			String aid,
			String moid,
			String apid,
			String start) {

		mContext = ctx;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		if (aid != null)
			nameValuePairs.add(new BasicNameValuePair("aid", aid));
		if (moid != null)
			nameValuePairs.add(new BasicNameValuePair("moid", moid));
		if (apid != null)
			nameValuePairs.add(new BasicNameValuePair("apid", apid));
		// A null start sends no paging key, so the request differs from one with start "0" only by
		// that key.
		if (start != null)
			nameValuePairs.add(new BasicNameValuePair("start", start));
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		// A reply counts as success unless it is exactly "Error".
		if (result.compareTo("Error") != 0) {

			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				// The class name lets the handler tell a map reply from other module content.
				bundler.putString("class", GetMapEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			// Chaining happens only on success.
			if (mSubEvent != null)
				mSubEvent.post();

		} else {

			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetMapEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}
}
