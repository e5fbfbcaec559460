/*
 * Sends the signed-in member's profile to the server and reports the reply. The constructor builds
 * the field list once, adding each value only when it is non-null. post() sends it with the
 * inherited httpPost and reports the result to mHandler as a SUCCESS or ERROR message tagged with
 * this class's name under "class". On success it then runs the chained mSubEvent.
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
 * Binds the signed-in member (Facebook id or member card number) to this device's wmid. Values
 * that the caller leaves null are not sent.
 */
public class UpdateFBInfoEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "update_fb_info";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public UpdateFBInfoEvent(Context ctx,
			String aid,
			String wmid,
			String id,
			String name,
			String gender,
			String email,
			String photo) {

		mContext = ctx;

		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		if(aid!=null)
			nameValuePairs.add(new BasicNameValuePair("aid", aid));
		if(wmid!=null)
			nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		// The id parameter is sent under the key fb_id, whatever kind of member id the caller
		// passes.
		if(id!=null)
			nameValuePairs.add(new BasicNameValuePair("fb_id", id));
		if(name!=null)
			nameValuePairs.add(new BasicNameValuePair("name", name));
		if(gender!=null)
			nameValuePairs.add(new BasicNameValuePair("gender", gender));
		if(email!=null)
			nameValuePairs.add(new BasicNameValuePair("email", email));
		if(photo!=null)
			nameValuePairs.add(new BasicNameValuePair("photo", photo));
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		// Only an exact "Error" reply is a failure. On success obj carries the raw reply unparsed.
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", UpdateFBInfoEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			// The chained event starts only on success, after the handler message has been queued.
			if(mSubEvent!=null)
				mSubEvent.post();

		}else{

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", UpdateFBInfoEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}

}
