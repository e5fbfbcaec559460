/*
 * Requests a page of a module's items from the server and reports the raw reply to a handler. The
 * constructor sends only the non-null arguments, with the search text under "search". post() posts
 * once, queues SUCCESS or ERROR tagged with this class's name and, after a success, runs any
 * chained sub-event.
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
 * One page of a module's items (articles, an album's pictures), from start; with searchText,
 * only the items it matches.
 */
public class ArticleContentEvent extends ConnectionEvent {

	/* API TYPE */
	private String API_TYPE = "get_module_content";

	/* PROPERTY */
	private Context mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public ArticleContentEvent(Context ctx,
			String aid,
			String moid,
			String apid,
			String start,
			String searchText) {

		mContext = ctx;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		if (aid != null)
			nameValuePairs.add(new BasicNameValuePair("aid", aid));
		if (moid != null)
			nameValuePairs.add(new BasicNameValuePair("moid", moid));
		if (apid != null)
			nameValuePairs.add(new BasicNameValuePair("apid", apid));
		// start is the paging offset, passed through as a string; leaving it null omits the key.
		if (start != null)
			nameValuePairs.add(new BasicNameValuePair("start", start));
		// A null searchText sends no "search" key at all, whereas an empty string sends an empty
		// one.
		if (searchText != null)
			nameValuePairs.add(new BasicNameValuePair("search", searchText));
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		// Any reply other than exactly "Error" is reported as success.
		if (result.compareTo("Error") != 0) {

			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", ArticleContentEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			// Chained events start only on success, after this page's message is queued.
			if (mSubEvent != null)
				mSubEvent.post();

		} else {

			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", ArticleContentEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}
}
