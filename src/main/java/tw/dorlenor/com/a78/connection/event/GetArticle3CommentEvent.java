/*
 * Requests a forum topic with one page of its comments and reports the raw reply to a handler.
 * Only non-null arguments are sent. post() posts once, queues SUCCESS or ERROR tagged with this
 * class's name and, after a success, runs any chained sub-event.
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
 * A forum topic and a page of its comments.
 */
public class GetArticle3CommentEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "get_article3_comment";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public GetArticle3CommentEvent(Context ctx,
			String aid,
			String moid,
			String apid,
			String cid,
			String cl_id,
			String start) {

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
		// When cl_id is null the key is absent, and the server gets no topic id.
		if(cl_id!=null)
			nameValuePairs.add(new BasicNameValuePair("cl_id", cl_id));
		// start is the paging offset, sent as text; null leaves the key out.
		if(start!=null)
			nameValuePairs.add(new BasicNameValuePair("start", start));
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		// Failure is only the exact reply "Error"; every other reply is success.
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetArticle3CommentEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			// The chained request runs only when this one succeeded, after its message is queued.
			if(mSubEvent!=null)
				mSubEvent.post();

		}else{

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetArticle3CommentEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}

}
