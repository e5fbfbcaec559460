/*
 * Sends one form POST whose "order" field selects request 15 and reports the outcome to an
 * optional Handler as a SUCCESS or ERROR message holding the raw response text. The parameters are
 * fixed in the constructor, and post() starts a following event only when the request did not
 * fail.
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

public class CarGerMemRuleEvent extends ConnectionEvent {
	//Params
	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	
	private String API_TYPE="15";
	
	public CarGerMemRuleEvent(Context context)
	{
		//Context
		mContext=context;
		
		//Post params
		nameValuePairs=new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// The key is read once here, so every later post() of this instance resends the value
		// captured at construction.
		nameValuePairs.add(new BasicNameValuePair("auth_id",Utility.getCarAPIKey()));
	}
	@Override
	public void post() {
		String resp=carHttpPost(nameValuePairs,mContext);
		
		// Only a response exactly equal to "Error" counts as failure; any other text is passed on
		// as success.
		if(resp.compareTo("Error")!=0){
			//OK
			
			if(mHandler!=null){
				//Add to Message List
				Message msg=Message.obtain(mHandler);
				msg.what=SUCCESS;
				msg.obj=resp;
				Bundle bundler=new Bundle();
				// The class-name tag lets one Handler serving several events tell which request a
				// reply belongs to.
				bundler.putString("class", CarGerMemRuleEvent.class.getName());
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
				bundler.putString("class", CarGerMemRuleEvent.class.getName());
		    	msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
