/*
 * Checks a verification code for a login with order code "21". It sends login_id, check_code and
 * the auth_id from Utility.getCarAPIKey() through carHttpPost. The reply text reaches the handler
 * as SUCCESS or ERROR, tagged with this class name. A success then posts the chained sub-event on
 * the same thread.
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

public class CarConfirmVerifyCodeEvent extends ConnectionEvent
{
	private List<NameValuePair> nameValuePairs;

	private String API_TYPE = "21";
	private Context mContext;

	public CarConfirmVerifyCodeEvent(Context context, String login_id, String check_code)
	{

		this.mContext = context;
		this.nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("login_id", login_id));
		nameValuePairs.add(new BasicNameValuePair("check_code", check_code));
		// As in the cancel event, no device pair is sent; auth_id is read once when the event is
		// built.
		nameValuePairs.add(new BasicNameValuePair("auth_id", Utility.getCarAPIKey()));

	}

	@Override
	public void post()
	{
		String Respons = carHttpPost(nameValuePairs, mContext);

		// A transport failure shows up as the exact string "Error"; anything else, including a
		// server-side rejection of the code, is delivered as SUCCESS for the handler to interpret.
		if (Respons.compareTo("Error") != 0)
		{
			if (mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = Respons;
				Bundle bundler = new Bundle();
				bundler.putString("class", CarConfirmVerifyCodeEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}

			if (mSubEvent != null)
			{
				mSubEvent.post();
			}
		}
		else
		{
			if (mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = Respons;
				Bundle bundler = new Bundle();
				bundler.putString("class", CarConfirmVerifyCodeEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}

	}

}
