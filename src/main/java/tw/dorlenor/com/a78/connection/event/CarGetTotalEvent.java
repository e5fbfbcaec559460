/*
 * Builds a request with command code 6 for a product's rental period, car model and location, then
 * sends it through the inherited carHttpPost and reports the reply to a Handler. The constructor
 * fixes every parameter, so post works only from the stored list and takes no input. post queues a
 * SUCCESS or ERROR message carrying the raw reply string and, on success only, then runs the
 * chained sub-event.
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

public class CarGetTotalEvent extends ConnectionEvent {
	
	/**
	 * Command code sent first as the order parameter; each event class in this package uses its
	 * own value.
	 */
	private String API_TYPE = "6";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	
	public CarGetTotalEvent(Context context , String product_id , String pickup_date , String pickup_time , String return_date , String return_time , String carmodel_id , String location_id){
		
		mContext = context;
		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("product_id",product_id));
		nameValuePairs.add(new BasicNameValuePair("pickup_date",pickup_date));
		nameValuePairs.add(new BasicNameValuePair("pickup_time",pickup_time));
		nameValuePairs.add(new BasicNameValuePair("return_date",return_date));
		nameValuePairs.add(new BasicNameValuePair("return_time",return_time));
		nameValuePairs.add(new BasicNameValuePair("carmodel_id",carmodel_id));
		nameValuePairs.add(new BasicNameValuePair("location_id",location_id));
		// auth_id is read from Utility once, when the event is built, so post sends whatever key
		// was current at construction.
		nameValuePairs.add(new BasicNameValuePair("auth_id",Utility.getCarAPIKey()));
				
	}

	@Override
	public void post() {
		
		String resp = carHttpPost(nameValuePairs,mContext);
		
		 // Only a reply exactly equal to "Error" counts as failure; the comparison is
		 // case-sensitive, so "error" or " Error" would take the success path.
		 if(resp.compareTo("Error") != 0){
			 
			if (this.mHandler != null) {
				Message msg = Message.obtain(this.mHandler);
				msg.what = SUCCESS;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				// Tags the message with this class's full name so a handler shared by several
				// events can tell which request answered.
				bundler.putString("class", CarGetTotalEvent.class.getName());
				msg.setData(bundler);
				this.mHandler.sendMessage(msg);
			}

			// The sub-event runs only after success and after the handler message has been queued,
			// so a chain of events stops at the first failure.
			if (this.mSubEvent != null) {
				this.mSubEvent.post();
			}
		 }else{
			 if (this.mHandler != null) {
					Message msg = Message.obtain(this.mHandler);
					msg.what = ERROR;
					msg.obj = resp;
					Bundle bundler = new Bundle();
					bundler.putString("class", CarGetTotalEvent.class.getName());
					msg.setData(bundler);
					this.mHandler.sendMessage(msg);
				}
		 }
		
	}

}
