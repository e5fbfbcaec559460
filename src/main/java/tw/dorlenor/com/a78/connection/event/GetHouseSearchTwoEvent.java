/*
 * Requests the values of one search row with order get_house_search_two and forwards the raw
 * reply. The constructor adds aid, apid, moid, cid and hu_id, skipping nulls. setIndex stores an
 * int that is never sent; post puts it in arg1 of both the success and the error message, so a
 * caller that starts several of these can match replies to rows. Success also runs the chained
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
 * The choices (or min/max ranges) of one house search row (hu_id). The row's index set with
 * setIndex comes back in arg1.
 */
public class GetHouseSearchTwoEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "get_house_search_two";

	/* PROPERTY */
	private Context				mContext;

	/**
	 * Defaults to 0 when setIndex is not called, which is indistinguishable from a real index 0.
	 */
	private int					mIndex;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public GetHouseSearchTwoEvent(Context ctx,
			String aid,
			String apid,
			String moid,
			String cid,
			String hu_id) {

		mContext = ctx;

		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		if(aid!=null)
			nameValuePairs.add(new BasicNameValuePair("aid", aid));
		if(apid!=null)
			nameValuePairs.add(new BasicNameValuePair("apid", apid));
		if(moid!=null)
			nameValuePairs.add(new BasicNameValuePair("moid", moid));
		if(cid!=null)
			nameValuePairs.add(new BasicNameValuePair("cid", cid));
		// hu_id picks the row; without it only the module ids are sent.
		if(hu_id!=null)
			nameValuePairs.add(new BasicNameValuePair("hu_id", hu_id));
	}

	/**
	 * Must be called before post to take effect; setIndex(3) gives arg1 = 3 on the reply.
	 */
	public void setIndex(int index) {
		mIndex = index;
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		// Only the literal "Error" routes to the error branch.
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				// The row index returns with the data so the handler knows where the reply
				// belongs.
				message.arg1 = mIndex;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetHouseSearchTwoEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			// Runs only after success.
			if(mSubEvent!=null)
				mSubEvent.post();

		}else{

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				// Failures carry the index too, so the handler can tell which row failed.
				message.arg1 = mIndex;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetHouseSearchTwoEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}

}
