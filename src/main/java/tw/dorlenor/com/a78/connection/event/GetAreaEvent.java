/*
 * Asks the server for the regions under the given ids and reports the reply to a handler. The
 * constructor keeps only the non-null ids. setInfoType stores a level number that post() copies
 * into arg1 of both the SUCCESS and the ERROR message, and a success then runs any chained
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
 * The house search's regions, one level deeper than the ids given: country, states, cities, areas.
 * The level set with setInfoType comes back in arg1.
 */
public class GetAreaEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "get_house_sys_map";

	/* PROPERTY */
	private Context				mContext;

	/**
	 * Level echoed in arg1; it stays 0 unless setInfoType is called.
	 */
	private int					getType;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public GetAreaEvent(Context ctx,
			String aid,
			String sl_id,
			String smcoid,
			String smsid,
			String smcid,
			String smaid) {

		mContext = ctx;

		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// Ids are added in order from country down to area, each only when non-null.
		if(aid!=null)
			nameValuePairs.add(new BasicNameValuePair("aid", aid));
		if(sl_id!=null)
			nameValuePairs.add(new BasicNameValuePair("sl_id", sl_id));
		if(smcoid!=null)
			nameValuePairs.add(new BasicNameValuePair("smcoid", smcoid));
		if(smsid!=null)
			nameValuePairs.add(new BasicNameValuePair("smsid", smsid));
		if(smcid!=null)
			nameValuePairs.add(new BasicNameValuePair("smcid", smcid));
		if(smaid!=null)
			nameValuePairs.add(new BasicNameValuePair("smaid", smaid));
	}

	/**
	 * Must be called before post() to take effect, because the value is read when the message is
	 * built. For example, setInfoType(2) followed by post() yields arg1 == 2 whatever the reply.
	 */
	public void setInfoType(int type) {
		getType = type;
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				message.arg1 = getType;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetAreaEvent.class.getName());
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
				// arg1 is set on errors too, so the receiver can tell which level's request
				// failed.
				message.arg1 = getType;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetAreaEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}

}
