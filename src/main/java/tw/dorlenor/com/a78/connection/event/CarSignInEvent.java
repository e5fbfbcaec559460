/*
 * Registers a new member: the constructor packs login id, password, name, mobile number and email
 * under command code 16, and post sends them through carHttpPost. Reply handling matches the other
 * car events: a SUCCESS or ERROR Handler message holding the raw reply and this class name,
 * followed on success by the chained sub-event.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.dorlenor.com.a78.tool.Utility;

public class CarSignInEvent extends ConnectionEvent {

	private String API_TYPE = "16";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	/**
	 * All five values are captured now; post reads only the stored list, so changed inputs need a
	 * new event.
	 */
	public CarSignInEvent(Context context, String loginID, String loginPWD,
			String member_name, String mobile_no, String email) {
		mContext = context;

		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("login_id", loginID));
		nameValuePairs.add(new BasicNameValuePair("login_pwd", loginPWD));
		nameValuePairs.add(new BasicNameValuePair("member_name", member_name));
		nameValuePairs.add(new BasicNameValuePair("mobile_no", mobile_no));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("auth_id", Utility
				.getCarAPIKey()));

	}

	@Override
	public void post() {
		String resp = carHttpPost(nameValuePairs, mContext);

		// Only the exact string "Error" marks failure; any other reply goes to the handler as
		// SUCCESS.
		if (resp.compareTo("Error") != 0) {

			if (this.mHandler != null) {
				Message msg = Message.obtain(this.mHandler);
				msg.what = SUCCESS;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", CarSignInEvent.class.getName());
				msg.setData(bundler);
				this.mHandler.sendMessage(msg);
			}

			// sendMessage only queues the message, so the handler may process it after this
			// sub-event has already started.
			if (this.mSubEvent != null) {
				this.mSubEvent.post();
			}
		} else {
			if (this.mHandler != null) {
				Message msg = Message.obtain(this.mHandler);
				msg.what = ERROR;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", CarSignInEvent.class.getName());
				msg.setData(bundler);
				this.mHandler.sendMessage(msg);
			}
		}

	}

}
