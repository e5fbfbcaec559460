/*
 * Checks an activation code with the server. The constructor builds order, aid and code, leaving
 * out any null value. post() sends them with the inherited httpPost and passes the raw reply to
 * mHandler, tagged with this class's name. The chained mSubEvent runs only on success.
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
 * Sends the typed activation code to the verify host; the reply's code is 1 when it is accepted.
 */
public class VerifyEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "check_verify_code";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public VerifyEvent(Context ctx,
			String aid,
			String code) {

		mContext = ctx;

		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		if(aid!=null)
			nameValuePairs.add(new BasicNameValuePair("aid", aid));
		// A null code is left out rather than sent empty.
		if(code!=null)
			nameValuePairs.add(new BasicNameValuePair("code", code));
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		// Success here only means the reply was not "Error". Whether the code was accepted has to
		// be read from the reply itself.
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", VerifyEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			// The chained event runs only after a non-"Error" reply.
			if(mSubEvent!=null)
				mSubEvent.post();

		}else{

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", VerifyEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}

}
