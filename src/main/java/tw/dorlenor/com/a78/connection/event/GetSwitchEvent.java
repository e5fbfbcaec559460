/*
 * Requests a cart module's get_shopcar_switch setting and returns the raw reply to mHandler
 * together with the caller's kind number. kind is never sent to the server. It is only stored and
 * copied into arg1 of both SUCCESS and ERROR messages, so one handler can route replies for
 * several cart kinds.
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
 * A cart module's login switch (reply name, switch); kind (1 cart, 2 card cart, 3 branch cart)
 * comes back in msg.arg1.
 */
public class GetSwitchEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "get_shopcar_switch";

	/* PROPERTY */
	private Context				mContext;

	/**
	 * Held only to echo back in the message; it has no effect on the request.
	 */
	private int					mKind;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public GetSwitchEvent(Context ctx,
			String aid,
			String moid,
			String apid,
			String type,
			int kind) {

		mContext = ctx;
		mKind = kind;

		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		if(aid!=null)
			nameValuePairs.add(new BasicNameValuePair("aid", aid));
		if(moid!=null)
			nameValuePairs.add(new BasicNameValuePair("moid", moid));
		if(apid!=null)
			nameValuePairs.add(new BasicNameValuePair("apid", apid));
		// type is sent as its own pair and is separate from kind; a null type leaves the pair out.
		if(type!=null)
			nameValuePairs.add(new BasicNameValuePair("type", type));
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				message.arg1 = mKind;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetSwitchEvent.class.getName());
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
				// arg1 is set on the error path too, so the handler knows which cart kind failed.
				message.arg1 = mKind;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetSwitchEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}

}
