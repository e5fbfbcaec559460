/*
 * Cancels a car order with order code "14". It sends login_id, login_pwd, order_id and the auth_id
 * from Utility.getCarAPIKey() through carHttpPost. Unlike the two add-order events, it sends no
 * device pair. The reply is forwarded to the handler as SUCCESS or ERROR, tagged with this class
 * name, and only a success runs the chained sub-event.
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

public class CarCancelOrderEvent extends ConnectionEvent
{
	private List<NameValuePair> nameValuePairs;

	private String API_TYPE = "14";
	private Context mContext;

	public CarCancelOrderEvent(Context context, String login_id, String login_pwd, String order_id)
	{

		this.mContext = context;
		this.nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("login_id", login_id));
		nameValuePairs.add(new BasicNameValuePair("login_pwd", login_pwd));
		nameValuePairs.add(new BasicNameValuePair("order_id", order_id));
		// auth_id is taken from Utility when the event is constructed, not when it is posted.
		nameValuePairs.add(new BasicNameValuePair("auth_id", Utility.getCarAPIKey()));

	}

	@Override
	public void post()
	{
		String Respons = carHttpPost(nameValuePairs, mContext);

		// Only an exact "Error" reply is treated as a failed cancel; on that path the sub-event is
		// skipped.
		if (Respons.compareTo("Error") != 0)
		{
			if (mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = Respons;
				Bundle bundler = new Bundle();
				bundler.putString("class", CarCancelOrderEvent.class.getName());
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
				bundler.putString("class", CarCancelOrderEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}

	}

}
