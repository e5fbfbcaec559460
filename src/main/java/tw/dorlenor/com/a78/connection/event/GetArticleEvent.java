/*
 * Fetches one article with the "get_module_content" action. The constructor fixes the request
 * pairs, and post() sends them. post() then gives the reply string to the inherited handler as
 * SUCCESS or ERROR, with this class's name in the data bundle. Only on success does it start the
 * chained sub-event afterwards.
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
 * One article: the module's own, or with cid the item of a list (clt_id and cl_id for a topic's
 * item). Null ids are left out.
 */
public class GetArticleEvent extends ConnectionEvent {

	/* API TYPE */
	private String API_TYPE = "get_module_content";

	/* PROPERTY */
	private Context mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public GetArticleEvent(Context ctx,
			String aid,
			String moid,
			String apid,
			String cid,
			String clt_id,
			String cl_id) {

		mContext = ctx;
		nameValuePairs = new ArrayList<NameValuePair>();
		// Pairs go in this order: order, aid, moid, apid, cid, clt_id, cl_id, each id only when
		// non-null. With only aid and moid given, three pairs are sent.
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		if (aid != null)
			nameValuePairs.add(new BasicNameValuePair("aid", aid));
		if (moid != null)
			nameValuePairs.add(new BasicNameValuePair("moid", moid));
		if (apid != null)
			nameValuePairs.add(new BasicNameValuePair("apid", apid));
		if (cid != null)
			nameValuePairs.add(new BasicNameValuePair("cid", cid));
		if (clt_id != null)
			nameValuePairs.add(new BasicNameValuePair("clt_id", clt_id));
		if (cl_id != null)
			nameValuePairs.add(new BasicNameValuePair("cl_id", cl_id));
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		// Only a reply equal to "Error" is a failure. compareTo is case-sensitive, so "error" or
		// an empty reply take the success path.
		if (result.compareTo("Error") != 0) {

			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetArticleEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			if (mSubEvent != null)
				mSubEvent.post();

		} else {

			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetArticleEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}
}
