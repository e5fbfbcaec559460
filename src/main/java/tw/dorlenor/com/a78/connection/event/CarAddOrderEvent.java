/*
 * Places a member car order with the numeric order code "11". The request carries login
 * credentials, product, pickup and return date and time, car model, location, used points and
 * attachment. It also carries a fixed device value and the auth_id from Utility.getCarAPIKey().
 * post() sends the list with the inherited carHttpPost rather than httpPost. It then reports the
 * reply to the handler and runs the chained sub-event only on success.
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

public class CarAddOrderEvent extends ConnectionEvent
{
	private List<NameValuePair> nameValuePairs;

	/**
	 * The car requests use short numeric codes as order names ("11" here, "14", "17" and "21" in
	 * the sibling events), and these must match the values the server expects.
	 */
	private String API_TYPE = "11";
	private Context mContext;

	public CarAddOrderEvent(Context context, String login_id, String login_pwd, String product_id, String pickup_date,
			String pickup_time, String return_date, String return_time, String carmodel_id, String location_id,
			String used_point, String attachment)
	{

		this.mContext = context;
		this.nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("login_id", login_id));
		nameValuePairs.add(new BasicNameValuePair("login_pwd", login_pwd));
		nameValuePairs.add(new BasicNameValuePair("product_id", product_id));
		nameValuePairs.add(new BasicNameValuePair("pickup_date", pickup_date));
		nameValuePairs.add(new BasicNameValuePair("pickup_time", pickup_time));
		nameValuePairs.add(new BasicNameValuePair("return_date", return_date));
		nameValuePairs.add(new BasicNameValuePair("return_time", return_time));
		nameValuePairs.add(new BasicNameValuePair("carmodel_id", carmodel_id));
		nameValuePairs.add(new BasicNameValuePair("location_id", location_id));
		// The points value is sent as the caller's string without any range check, so the caller
		// must validate it.
		nameValuePairs.add(new BasicNameValuePair("used_point", used_point));
		nameValuePairs.add(new BasicNameValuePair("attachment", attachment));
		// device, auth_id
		nameValuePairs.add(new BasicNameValuePair("device", "2"));
		// The key is read when the event is built, so all posts of this instance use the same
		// auth_id.
		nameValuePairs.add(new BasicNameValuePair("auth_id", Utility.getCarAPIKey()));

	}

	@Override
	public void post()
	{
		// carHttpPost is the car-specific sender; the reply follows the same "Error" convention as
		// httpPost.
		String Respons = carHttpPost(nameValuePairs, mContext);

		// Only an exact "Error" reply counts as failure; any other text is sent as SUCCESS and
		// lets the sub-event run.
		if (Respons.compareTo("Error") != 0)
		{
			if (mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = Respons;
				Bundle bundler = new Bundle();
				bundler.putString("class", CarAddOrderEvent.class.getName());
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
				bundler.putString("class", CarAddOrderEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}

	}

}
