/*
 * Requests one page of forum topics and reports the raw reply to a handler. The constructor adds
 * the action name and then each non-null argument under its own key. post() posts once, queues a
 * SUCCESS or ERROR message carrying this class's name and, only after a success, runs the chained
 * sub-event.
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
 * A page of a forum category's topics (all categories without clt_id), those matching search
 * when it is given.
 */
public class GetArticle3TopicEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "get_article3_topic";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public GetArticle3TopicEvent(Context ctx,
			String aid,
			String moid,
			String apid,
			String cid,
			String clt_id,
			String start,
			String search) {

		mContext = ctx;

		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		if(aid!=null)
			nameValuePairs.add(new BasicNameValuePair("aid", aid));
		if(moid!=null)
			nameValuePairs.add(new BasicNameValuePair("moid", moid));
		if(apid!=null)
			nameValuePairs.add(new BasicNameValuePair("apid", apid));
		if(cid!=null)
			nameValuePairs.add(new BasicNameValuePair("cid", cid));
		// Passing clt_id as null leaves the key out, whereas an empty string would send an empty
		// category id.
		if(clt_id!=null)
			nameValuePairs.add(new BasicNameValuePair("clt_id", clt_id));
		if(start!=null)
			nameValuePairs.add(new BasicNameValuePair("start", start));
		// search is passed through unchanged; null leaves out the key, whereas an empty string
		// sends an empty one.
		if(search!=null)
			nameValuePairs.add(new BasicNameValuePair("search", search));
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		// Only the literal "Error" takes the failure path.
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetArticle3TopicEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			// A failed topic request never starts the chained event.
			if(mSubEvent!=null)
				mSubEvent.post();

		}else{

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetArticle3TopicEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}

}
