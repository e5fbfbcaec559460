/*
 * Sends a get_house_query order built from up to thirteen optional filter values and delivers the
 * raw reply to mHandler. The constructor fixes the filter. setType, if called before post(), sets
 * the number returned in arg1 of both SUCCESS and ERROR messages, so one handler can route the
 * reply. mSubEvent is posted only after a reply other than "Error".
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
 * Queries the houses that match the search filter. ConnectionEvent.genURL sends these values raw,
 * so the search text's own "&sys_id_sum=..." arrives as a parameter of its own. The type set
 * with setType (1 list, 2 map) comes back in arg1.
 */
public class HouseQueryEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "get_house_query";

	/* PROPERTY */
	private Context				mContext;

	/**
	 * Stays 0 until setType is called, and is never sent to the server.
	 */
	private int					mType;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public HouseQueryEvent(Context ctx,
			String aid,
			String apid,
			String cid,
			String moid,
			String search,
			String county,
			String state,
			String city,
			String area,
			String lng,
			String lat,
			String range,
			String start) {

		mContext = ctx;

		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		if(aid!=null)
			nameValuePairs.add(new BasicNameValuePair("aid", aid));
		if(apid!=null)
			nameValuePairs.add(new BasicNameValuePair("apid", apid));
		if(cid!=null)
			nameValuePairs.add(new BasicNameValuePair("cid", cid));
		if(moid!=null)
			nameValuePairs.add(new BasicNameValuePair("moid", moid));
		if(search!=null)
			nameValuePairs.add(new BasicNameValuePair("search", search));
		// The four region arguments go out under the server's keys: county as smcoid, state as
		// smsid, city as smcid and area as smaid.
		if(county!=null)
			nameValuePairs.add(new BasicNameValuePair("smcoid", county));
		if(state!=null)
			nameValuePairs.add(new BasicNameValuePair("smsid", state));
		if(city!=null)
			nameValuePairs.add(new BasicNameValuePair("smcid", city));
		if(area!=null)
			nameValuePairs.add(new BasicNameValuePair("smaid", area));
		// lng, lat and range are strings and are sent as given, with no parsing or range check
		// here.
		if(lng!=null)
			nameValuePairs.add(new BasicNameValuePair("lng", lng));
		if(lat!=null)
			nameValuePairs.add(new BasicNameValuePair("lat", lat));
		if(range!=null)
			nameValuePairs.add(new BasicNameValuePair("range", range));
		if(start!=null)
			nameValuePairs.add(new BasicNameValuePair("start", start));
	}

	/**
	 * Must be called before post() to take effect, because post() reads mType when it builds the
	 * message.
	 */
	public void setType(int type) {
		mType = type;
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				message.arg1 = mType;
				Bundle bundler = new Bundle();
				bundler.putString("class", HouseQueryEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			if(mSubEvent!=null)
				mSubEvent.post();

		}else{

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				message.arg1 = mType;
				Bundle bundler = new Bundle();
				bundler.putString("class", HouseQueryEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}

}
