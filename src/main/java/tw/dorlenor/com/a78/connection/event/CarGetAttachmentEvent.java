/*
 * Posts request 19 with only the order code and the auth key, then hands the response text to the
 * inherited Handler and, on success, to the next chained event. Nothing is parsed here; the
 * receiver interprets the reply.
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

public class CarGetAttachmentEvent extends ConnectionEvent {
	//Params
	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	
	private String API_TYPE="19";
	
	public CarGetAttachmentEvent(Context context)
	{
		//Context
		mContext=context;
		
		//Post params
		nameValuePairs=new ArrayList<NameValuePair>();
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
				bundler.putString("class", CarGetAttachmentEvent.class.getName());
		    	msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			
			// The next event starts only after the success message is queued, so a Handler shared
			// along the chain receives replies in chain order.
			if(mSubEvent!=null){
				//Call next
				mSubEvent.post();
			}
		}
		else{
			//Fail
			if(mHandler!=null){
				// On failure the message still carries the response, which in this branch is the
				// string "Error".
				Message msg=Message.obtain(mHandler);
				msg.what=ERROR;
				msg.obj=resp;
				Bundle bundler=new Bundle();
				bundler.putString("class", CarGetAttachmentEvent.class.getName());
		    	msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
