/*
 * Sends an order id and a retcode value under command code 12 through carHttpPost and reports the
 * raw reply to the Handler as SUCCESS or ERROR, tagged with this class name. A chained sub-event
 * is posted only after a successful reply.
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

public class CarReturnPayInfo extends ConnectionEvent {
	
	private String API_TYPE = "12";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	
	/**
	 * Both values are sent unchanged as order_id and retcode; apart from the parameter list the
	 * event keeps only the context passed to carHttpPost.
	 */
	public CarReturnPayInfo(Context context, String order_id , String retcode){
		
		mContext = context;
		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("order_id",order_id));
		nameValuePairs.add(new BasicNameValuePair("retcode",retcode));
		nameValuePairs.add(new BasicNameValuePair("auth_id",Utility.getCarAPIKey()));
		
	}

	@Override
	public void post() {
		String resp = carHttpPost(nameValuePairs,mContext);
		
		 // Exact, case-sensitive comparison: any reply other than "Error" is delivered as SUCCESS.
		 if(resp.compareTo("Error") != 0){
			
			if (this.mHandler != null) {
				Message msg = Message.obtain(this.mHandler);
				msg.what = SUCCESS;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", CarReturnPayInfo.class.getName());
				msg.setData(bundler);
				this.mHandler.sendMessage(msg);
			}

			if (this.mSubEvent != null) {
				this.mSubEvent.post();
			}
		 }else{
			 if (this.mHandler != null) {
					Message msg = Message.obtain(this.mHandler);
					// Receivers get only the string "Error" here, so they learn that the request
					// failed but not why.
					msg.what = ERROR;
					msg.obj = resp;
					Bundle bundler = new Bundle();
					bundler.putString("class", CarReturnPayInfo.class.getName());
					msg.setData(bundler);
					this.mHandler.sendMessage(msg);
				}
		 }
		
	}

}
