/*
 * Places a car order without login credentials, using order code "17". Where the member order has
 * a single location_id and used points, this request sends separate pickup and return locations
 * plus name, phone and email. It ends with the same fixed device value and the auth_id from
 * Utility.getCarAPIKey(). post() sends the list with carHttpPost, reports SUCCESS or ERROR to the
 * handler and chains the sub-event only on success.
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

public class CarAddOrderNotMeneberEvent extends ConnectionEvent
{
	private List<NameValuePair> nameValuePairs;

	private String API_TYPE = "17";
	private Context mContext;

	/**
	 * Every argument is added as given, with no null or empty check.
	 */
	public CarAddOrderNotMeneberEvent(Context context, String product_id, String pickup_date, String pickup_time,
			String return_date, String return_time, String carmodel_id, String pickup_location_id,
			String return_location_id, String name, String phone_no, String email, String attachment)
	{

		this.mContext = context;
		this.nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("product_id", product_id));
		nameValuePairs.add(new BasicNameValuePair("pickup_date", pickup_date));
		nameValuePairs.add(new BasicNameValuePair("pickup_time", pickup_time));
		nameValuePairs.add(new BasicNameValuePair("return_date", return_date));
		nameValuePairs.add(new BasicNameValuePair("return_time", return_time));
		nameValuePairs.add(new BasicNameValuePair("carmodel_id", carmodel_id));
		// Pickup and return locations are separate fields here, unlike the member order, which
		// sends a single location_id.
		nameValuePairs.add(new BasicNameValuePair("pickup_location_id", pickup_location_id));
		nameValuePairs.add(new BasicNameValuePair("return_location_id", return_location_id));
		// These contact fields take the place of login_id and login_pwd, since this order carries
		// no login.
		nameValuePairs.add(new BasicNameValuePair("name", name));
		nameValuePairs.add(new BasicNameValuePair("phone_no", phone_no));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("attachment", attachment));
		// device, auth_id
		nameValuePairs.add(new BasicNameValuePair("device", "2"));
		nameValuePairs.add(new BasicNameValuePair("auth_id", Utility.getCarAPIKey()));

	}

	@Override
	public void post()
	{
		String Respons = carHttpPost(nameValuePairs, mContext);

		// The reply string is compared only with "Error"; every other value reaches the handler as
		// SUCCESS in msg.obj.
		if (Respons.compareTo("Error") != 0)
		{
			if (mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = Respons;
				Bundle bundler = new Bundle();
				bundler.putString("class", CarAddOrderNotMeneberEvent.class.getName());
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
				bundler.putString("class", CarAddOrderNotMeneberEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}

	}

}
