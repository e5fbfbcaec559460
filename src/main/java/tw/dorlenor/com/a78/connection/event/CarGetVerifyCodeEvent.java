/*
 * Sends command code 20 with a login id through carHttpPost and forwards the raw reply to the
 * Handler as SUCCESS or ERROR, tagged with this class's name. On success it then posts the chained
 * sub-event, if one is set.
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

public class CarGetVerifyCodeEvent extends ConnectionEvent {
	
	private String API_TYPE = "20";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	
	public CarGetVerifyCodeEvent(Context context, String id) {
		
		mContext = context;
		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("login_id",id));
		// The key is read here once, so post uses the value current at construction.
		nameValuePairs.add(new BasicNameValuePair("auth_id",Utility.getCarAPIKey()));
	}

	@Override
	public void post() {
		
		
		String resp = carHttpPost(nameValuePairs,mContext);
		
		 // An exact, case-sensitive match on "Error" decides failure; every other reply is passed
		 // on as success.
		 if(resp.compareTo("Error") != 0){
			 
			if (this.mHandler != null) {
				Message msg = Message.obtain(this.mHandler);
				msg.what = SUCCESS;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", CarGetVerifyCodeEvent.class.getName());
				msg.setData(bundler);
				this.mHandler.sendMessage(msg);
			}

			// A failed request never reaches this call, so a chain halts at this event.
			if (this.mSubEvent != null) {
				this.mSubEvent.post();
			}
		 }else{
			 if (this.mHandler != null) {
					Message msg = Message.obtain(this.mHandler);
					msg.what = ERROR;
					msg.obj = resp;
					Bundle bundler = new Bundle();
					bundler.putString("class", CarGetVerifyCodeEvent.class.getName());
					msg.setData(bundler);
					this.mHandler.sendMessage(msg);
				}
		 }

	}

}
