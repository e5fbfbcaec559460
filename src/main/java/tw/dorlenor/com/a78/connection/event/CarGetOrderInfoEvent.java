/*
 * Sends order code 13 with the caller's login id and password and the auth key, then delivers the
 * reply text to the Handler. Success also starts any chained sub-event; failure stops there after
 * the ERROR message.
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

public class CarGetOrderInfoEvent extends ConnectionEvent {
	//Params
	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	
	private String API_TYPE="13";
	
	public CarGetOrderInfoEvent(Context context, String loginID, String loginPWD)
	{
		//Context
		mContext=context;
		
		//Post params
		nameValuePairs=new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// Both credentials are stored in the parameter list at construction and resent unchanged
		// on each post() of this instance.
		nameValuePairs.add(new BasicNameValuePair("login_id", loginID));
		nameValuePairs.add(new BasicNameValuePair("login_pwd", loginPWD));
		nameValuePairs.add(new BasicNameValuePair("auth_id",Utility.getCarAPIKey()));
	}
	@Override
	public void post() {
		String resp=carHttpPost(nameValuePairs,mContext);
		
		// The success test compares text only; a reply that reports a problem in some other
		// wording still goes out as SUCCESS.
		if(resp.compareTo("Error")!=0){
			//OK
			
			if(mHandler!=null){
				//Add to Message List
				Message msg=Message.obtain(mHandler);
				msg.what=SUCCESS;
				msg.obj=resp;
				Bundle bundler=new Bundle();
				bundler.putString("class", CarGetOrderInfoEvent.class.getName());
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
				// Tagged with this class name so the handler can route the reply.
				bundler.putString("class", CarGetOrderInfoEvent.class.getName());
		    	msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
