/*
 * Places an order for a guest without a member account: the constructor gathers product, rental
 * dates and times, car model, separate pickup and return locations, contact details and an
 * attachment under command code 17, and post sends them through carHttpPost. The raw reply goes to
 * the Handler as SUCCESS or ERROR, tagged with this class name. A chained sub-event runs only
 * after success.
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

public class CarNotMemberAddOrderEvent extends ConnectionEvent {
	
	private String API_TYPE = "17";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	public CarNotMemberAddOrderEvent(Context context, String product_id,
			String pickup_date, String pickup_time, String return_date,
			String return_time, String carmodel_id, String pickup_location_id,
			String return_location_id, String name, String phone_no,
			String email, String attachment) {

		mContext = context;

		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("product_id", product_id));
		nameValuePairs.add(new BasicNameValuePair("pickup_date", pickup_date));
		nameValuePairs.add(new BasicNameValuePair("pickup_time", pickup_time));
		nameValuePairs.add(new BasicNameValuePair("return_date", return_date));
		nameValuePairs.add(new BasicNameValuePair("pickup_time", pickup_time));
		nameValuePairs.add(new BasicNameValuePair("return_date", return_date));
		nameValuePairs.add(new BasicNameValuePair("return_time", return_time));
		nameValuePairs.add(new BasicNameValuePair("carmodel_id", carmodel_id));
		// Unlike the rental total request, which sends a single location_id, this order carries
		// pickup and return locations as two separate parameters.
		nameValuePairs.add(new BasicNameValuePair("pickup_location_id",
				pickup_location_id));
		nameValuePairs.add(new BasicNameValuePair("return_location_id",
				return_location_id));
		nameValuePairs.add(new BasicNameValuePair("name", name));
		nameValuePairs.add(new BasicNameValuePair("phone_no", phone_no));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("attachment", attachment));
		// auth_id is appended last and read from Utility when the event is built, not when post
		// runs.
		nameValuePairs
				.add(new BasicNameValuePair("auth_id", Utility.getCarAPIKey()));

	}

	@Override
	public void post() {
		
		String resp = carHttpPost(nameValuePairs,mContext);
		
		 // Only the exact, case-sensitive string "Error" is treated as failure.
		 if(resp.compareTo("Error") != 0){
			 
			if (this.mHandler != null) {
				Message msg = Message.obtain(this.mHandler);
				msg.what = SUCCESS;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				// The class name in the bundle lets a shared handler tell this order reply apart
				// from other events' replies.
				bundler.putString("class", CarNotMemberAddOrderEvent.class.getName());
				msg.setData(bundler);
				this.mHandler.sendMessage(msg);
			}

			if (this.mSubEvent != null) {
				this.mSubEvent.post();
			}
		 }else{
			 // On this branch msg.obj is always the string "Error", since resp matched it exactly.
			 if (this.mHandler != null) {
					Message msg = Message.obtain(this.mHandler);
					msg.what = ERROR;
					msg.obj = resp;
					Bundle bundler = new Bundle();
					bundler.putString("class", CarNotMemberAddOrderEvent.class.getName());
					msg.setData(bundler);
					this.mHandler.sendMessage(msg);
				}
		 }

	}

}
