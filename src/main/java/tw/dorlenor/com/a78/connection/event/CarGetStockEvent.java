/*
 * Queries with order code 7 for one car model at one location over a pickup and return window,
 * then reports the raw reply through the Handler. The six query values come from the caller
 * unchanged and are fixed for the life of the instance; success also starts any chained sub-event.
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

public class CarGetStockEvent extends ConnectionEvent {
	//Params
	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	
	private String API_TYPE="7";
	
	public CarGetStockEvent(Context context, String pickup_date, String pickup_time, String return_date, String return_time, String carmodel_id, String location_id)
	{
		//Context
		mContext=context;
		
		//Post params
		nameValuePairs=new ArrayList<NameValuePair>();
		// Fields go out in the order added: order, the four date and time values, carmodel_id,
		// location_id, then auth_id, eight pairs in all.
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// Date and time strings are passed through as given; no format or range check happens
		// here, so the server decides whether they are valid.
		nameValuePairs.add(new BasicNameValuePair("pickup_date", pickup_date));
		nameValuePairs.add(new BasicNameValuePair("pickup_time", pickup_time));
		nameValuePairs.add(new BasicNameValuePair("return_date", return_date));
		nameValuePairs.add(new BasicNameValuePair("return_time", return_time));
		nameValuePairs.add(new BasicNameValuePair("carmodel_id", carmodel_id));
		nameValuePairs.add(new BasicNameValuePair("location_id", location_id));
		nameValuePairs.add(new BasicNameValuePair("auth_id",Utility.getCarAPIKey()));
	}
	@Override
	public void post() {
		String resp=carHttpPost(nameValuePairs,mContext);
		
		// Only an exact "Error" reply takes the failure branch; everything else is treated as a
		// result.
		if(resp.compareTo("Error")!=0){
			//OK
			
			if(mHandler!=null){
				//Add to Message List
				Message msg=Message.obtain(mHandler);
				msg.what=SUCCESS;
				msg.obj=resp;
				Bundle bundler=new Bundle();
				bundler.putString("class", CarGetStockEvent.class.getName());
		    	msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			// The next event runs only after this request succeeded.
			if(mSubEvent!=null){
				//Call next
				mSubEvent.post();
			}
		}
		else{
			//Fail
			if(mHandler!=null){
				Message msg=Message.obtain(mHandler);
				msg.what=ERROR;
				msg.obj=resp;
				Bundle bundler=new Bundle();
				bundler.putString("class", CarGetStockEvent.class.getName());
		    	msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
