/*
 * Asks the server, with order code 4, for data tied to one product id, then reports the raw reply
 * through the inherited Handler. If the reply is not "Error" and a sub-event is set, that
 * sub-event is posted next.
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

public class CarGetCarTypeEvent extends ConnectionEvent {
	//Params
	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	
	private String API_TYPE="4";
	
	public CarGetCarTypeEvent(Context context, String projID)
	{
		//Context
		mContext=context;
		
		//Post params
		nameValuePairs=new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// projID is sent unchanged as product_id; nothing here checks it for null or empty.
		nameValuePairs.add(new BasicNameValuePair("product_id", projID));
		nameValuePairs.add(new BasicNameValuePair("auth_id",Utility.getCarAPIKey()));
	}
	@Override
	public void post() {
		String resp=carHttpPost(nameValuePairs,mContext);
		
		// A failed request ends the chain here: mSubEvent is never posted in the else branch.
		if(resp.compareTo("Error")!=0){
			//OK
			
			if(mHandler!=null){
				//Add to Message List
				Message msg=Message.obtain(mHandler);
				msg.what=SUCCESS;
				msg.obj=resp;
				Bundle bundler=new Bundle();
				// The receiver can match this name against the event class to route the reply.
				bundler.putString("class", CarGetCarTypeEvent.class.getName());
		    	msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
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
				bundler.putString("class", CarGetCarTypeEvent.class.getName());
		    	msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
