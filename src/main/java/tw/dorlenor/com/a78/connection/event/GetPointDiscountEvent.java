/*
 * Sends a request whose only parameter is the order "10". It goes through carHttpPost rather than
 * the httpPost used by the other events here. The raw reply goes to mHandler as SUCCESS or ERROR.
 * With no caller data, every instance sends the identical request.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetPointDiscountEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "10";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public GetPointDiscountEvent(Context ctx) {

		mContext = ctx;
		nameValuePairs = new ArrayList<NameValuePair>();
		// The order code is the request's only pair; no account or customer id is added here.
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));

	}

	@Override
	public void post() {
		String result = carHttpPost(this.nameValuePairs, mContext);
		// As elsewhere, only the exact "Error" string counts as failure. The follow-on event is
		// posted only on success.
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetPointDiscountEvent.class.getName());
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
				Bundle bundler = new Bundle();
				bundler.putString("class", GetPointDiscountEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}
}
