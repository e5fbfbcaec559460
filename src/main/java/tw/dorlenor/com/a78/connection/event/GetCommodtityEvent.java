/*
 * Fetches one goods of a shop module with the "get_module_content" action. The constructor adds
 * aid, moid, apid, cid, cst_id and sg_id after the action name, each only when non-null. post()
 * sends the form, gives the reply to the inherited handler as SUCCESS or ERROR with this class's
 * name, and starts the chained sub-event only after a success.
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
 * One goods of a shop module (sg_id) with its details. Null values are not sent.
 */
public class GetCommodtityEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "get_module_content";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public GetCommodtityEvent(Context ctx,
			String aid,
			String moid,
			String apid,
			String cid,
			String cst_id,
			String sg_id) {

		mContext = ctx;

		nameValuePairs = new ArrayList<NameValuePair>();
		// With every id null only the "order" pair is sent. With just sg_id set, the form holds
		// two pairs.
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		if(aid!=null)
			nameValuePairs.add(new BasicNameValuePair("aid", aid));
		if(moid!=null)
			nameValuePairs.add(new BasicNameValuePair("moid", moid));
		if(apid!=null)
			nameValuePairs.add(new BasicNameValuePair("apid", apid));
		if(cid!=null)
			nameValuePairs.add(new BasicNameValuePair("cid", cid));
		if(cst_id!=null)
			nameValuePairs.add(new BasicNameValuePair("cst_id", cst_id));
		if(sg_id!=null)
			nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		// A reply is a failure only when it equals "Error" exactly, with matching case.
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetCommodtityEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			if(mSubEvent!=null)
				mSubEvent.post();

		}else{

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				// Message.obtain takes a pooled message already targeted at mHandler, so
				// sendMessage delivers it to that handler.
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetCommodtityEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}

}
