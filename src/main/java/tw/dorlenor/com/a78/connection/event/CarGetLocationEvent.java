/*
 * Posts order code 3 with a product id and the auth key, turning the server's text reply into a
 * SUCCESS or ERROR message. The parameter list is built once in the constructor and reused by
 * every post().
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

public class CarGetLocationEvent extends ConnectionEvent {
	//Params
	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	
	private String API_TYPE="3";
	
	public CarGetLocationEvent(Context context, String projID)
	{
		//Context
		mContext=context;
		
		//Post params
		nameValuePairs=new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// The caller's projID goes out under the product_id field, placed after the order code and
		// before the auth key.
		nameValuePairs.add(new BasicNameValuePair("product_id", projID));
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
				bundler.putString("class", CarGetLocationEvent.class.getName());
		    	msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			// Chaining runs the next request from inside this post(), so a chain of n events
			// finishes within one outer call.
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
				bundler.putString("class", CarGetLocationEvent.class.getName());
		    	msg.setData(bundler);
				// ERROR messages carry the same class tag as success ones, so one handler branch
				// can tell both apart by what.
				mHandler.sendMessage(msg);
			}
		}
	}
}
