/*
 * Requests a member's custom module list for the given aid. The order value is a named command
 * rather than a number, and the request goes through the inherited httpPost, not carHttpPost,
 * without an auth_id. The reply is forwarded to the Handler as SUCCESS or ERROR, tagged with this
 * class name, and the chained sub-event follows only on success.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 取得會員自訂列表
 *
 */
public class ClientModuleEvent extends ConnectionEvent {

	private String API_TYPE = "get_client_module_list";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	
	public ClientModuleEvent(Context context , String aid) {
		
		mContext = context;
		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid",aid));
		
	}

	@Override
	public void post() {
		
		// This uses a different inherited sender from the car events in this package, with only
		// order and aid as parameters.
		String resp = httpPost(nameValuePairs,mContext);
		
		 // The same exact "Error" match as carHttpPost replies decides the branch.
		 if(resp.compareTo("Error") != 0){
			 
			if (this.mHandler != null) {
				Message msg = Message.obtain(this.mHandler);
				msg.what = SUCCESS;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", ClientModuleEvent.class.getName());
				msg.setData(bundler);
				this.mHandler.sendMessage(msg);
			}

			if (this.mSubEvent != null) {
				this.mSubEvent.post();
			}
		 }else{
			 // On failure msg.obj is the string "Error", and the sub-event is skipped.
			 if (this.mHandler != null) {
					Message msg = Message.obtain(this.mHandler);
					msg.what = ERROR;
					msg.obj = resp;
					Bundle bundler = new Bundle();
					bundler.putString("class", ClientModuleEvent.class.getName());
					msg.setData(bundler);
					this.mHandler.sendMessage(msg);
				}
		 }
	}

}
