/*
 * Logs in by posting command code 1 with a login id and password through carHttpPost, then reports
 * the raw reply to the Handler as a SUCCESS or ERROR message tagged with this class name. The
 * chained sub-event runs only after a successful reply.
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

/**
 * 車車登入API
 *
 */
public class CarLoginEvent extends ConnectionEvent {

	private String API_TYPE = "1";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	
	/**
	 * Both credentials are fixed at construction; retrying with other values needs a new event.
	 */
	public CarLoginEvent(Context context, String loginID , String loginPWD){
			
		mContext = context;
		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("login_id",loginID));
		nameValuePairs.add(new BasicNameValuePair("login_pwd",loginPWD));
		nameValuePairs.add(new BasicNameValuePair("auth_id",Utility.getCarAPIKey()));
		
	}

	@Override
	public void post() {
		// post returns only after carHttpPost hands back its reply string, so the whole call,
		// including any sub-event, runs on the caller's thread.
		String resp = carHttpPost(nameValuePairs,mContext);
		
		 if(resp.compareTo("Error") != 0){
			
			if (this.mHandler != null) {
				Message msg = Message.obtain(this.mHandler);
				msg.what = SUCCESS;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", CarLoginEvent.class.getName());
				msg.setData(bundler);
				this.mHandler.sendMessage(msg);
			}

			if (this.mSubEvent != null) {
				this.mSubEvent.post();
			}
		 }else{
			 // Failure leaves mSubEvent untouched, and with no handler set the failure goes
			 // unreported.
			 if (this.mHandler != null) {
					Message msg = Message.obtain(this.mHandler);
					msg.what = ERROR;
					msg.obj = resp;
					Bundle bundler = new Bundle();
					bundler.putString("class", CarLoginEvent.class.getName());
					msg.setData(bundler);
					this.mHandler.sendMessage(msg);
				}
		 }
	}

}
