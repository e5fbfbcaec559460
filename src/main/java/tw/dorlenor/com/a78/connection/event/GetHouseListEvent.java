/*
 * Requests a house list with order get_house_list and forwards the raw reply, tagged with a
 * caller-chosen number. The constructor adds each non-null argument as a form pair. setType stores
 * an int that is never sent; post copies it into arg1 of both the SUCCESS and the ERROR message.
 * post sends with httpPost. On success it reports and then runs the chained sub-event. On "Error"
 * it reports ERROR.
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
 * The houses of the house module: type 1 pages the list (start), type 2 gives the map's houses
 * within range metres of lat/lng. The type set with setType comes back in arg1.
 */
public class GetHouseListEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "get_house_list";

	/* PROPERTY */
	private Context				mContext;

	/**
	 * Stays 0 unless setType is called before post; it travels only in arg1, never in the request.
	 */
	private int					mType;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public GetHouseListEvent(Context ctx,
			String aid,
			String apid,
			String moid,
			String lat,
			String lng,
			String range,
			String type,
			String start) {

		mContext = ctx;

		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		if(aid!=null)
			nameValuePairs.add(new BasicNameValuePair("aid", aid));
		if(apid!=null)
			nameValuePairs.add(new BasicNameValuePair("apid", apid));
		if(moid!=null)
			nameValuePairs.add(new BasicNameValuePair("moid", moid));
		if(lat!=null)
			nameValuePairs.add(new BasicNameValuePair("lat", lat));
		if(lng!=null)
			nameValuePairs.add(new BasicNameValuePair("lng", lng));
		if(range!=null)
			nameValuePairs.add(new BasicNameValuePair("range", range));
		// The string type goes into the request; it is independent of mType, so setType does not
		// change what the server receives.
		if(type!=null)
			nameValuePairs.add(new BasicNameValuePair("type", type));
		// Absent when start is null, as with lat, lng and range.
		if(start!=null)
			nameValuePairs.add(new BasicNameValuePair("start", start));
	}

	/**
	 * Call before post: setType(2) makes both the success and the error message carry arg1 = 2.
	 */
	public void setType(int type) {
		mType = type;
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		// The exact text "Error" marks failure; anything else is success.
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				// Echoes the caller's number so the handler can tell which list a reply belongs
				// to.
				message.arg1 = mType;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetHouseListEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			// The sub-event runs only after a successful reply.
			if(mSubEvent!=null)
				mSubEvent.post();

		}else{

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				// The error message carries the same arg1, so a failed request can still be
				// matched.
				message.arg1 = mType;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetHouseListEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}

}
