/*
 * Issues request 10, which carries just the order code and the auth key, and forwards the response
 * string to the inherited Handler. On success it then calls post() on the chained sub-event, if
 * one is set.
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

public class CarGetPointDiscountEvent extends ConnectionEvent {
	//Params
	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	
	private String API_TYPE="10";
	
	public CarGetPointDiscountEvent(Context context)
	{
		//Context
		mContext=context;
		
		//Post params
		nameValuePairs=new ArrayList<NameValuePair>();
		// No user data is added, so each instance sends the same two fields.
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("auth_id",Utility.getCarAPIKey()));
	}
	@Override
	public void post() {
		String resp=carHttpPost(nameValuePairs,mContext);
		
		if(resp.compareTo("Error")!=0){
			//OK
			
			if(mHandler!=null){
				//Add to Message List
				Message msg=Message.obtain(mHandler);
				msg.what=SUCCESS;
				msg.obj=resp;
				Bundle bundler=new Bundle();
				bundler.putString("class", CarGetPointDiscountEvent.class.getName());
		    	msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			// Setting mSubEvent before post() is required for chaining; setting it afterwards has
			// no effect on this call.
			if(mSubEvent!=null){
				//Call next
				mSubEvent.post();
			}
		}
		else{
			//Fail
			if(mHandler!=null){
				// Message.obtain(mHandler) takes a pooled message already targeted at mHandler, so
				// sendMessage needs no further target.
				Message msg=Message.obtain(mHandler);
				msg.what=ERROR;
				msg.obj=resp;
				Bundle bundler=new Bundle();
				bundler.putString("class", CarGetPointDiscountEvent.class.getName());
		    	msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
