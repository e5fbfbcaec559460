/*
 * Builds the pairs for a "del_shopcar2_order" request with the given aid and oc_id. post() sends
 * them through the inherited httpPost and reports the reply to the handler. Only on success does
 * it post the sub-event.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DelCardOrderEvent extends ConnectionEvent {

	private String 						API_TYPE = "del_shopcar2_order";
	private Context 					mContext;
    private List<NameValuePair> 		nameValuePairs;
	
	
	
	public DelCardOrderEvent(Context context , String aid , String oc_id){
		this.mContext         = context;
        nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("oc_id", oc_id));
        
	}
	
	@Override
	public void post() {
        // Any reply other than the exact text "Error" counts as success and reaches the handler as
        // msg.obj.
        String resp = this.httpPost(nameValuePairs,mContext);
		
		if(resp.compareTo("Error")!= 0)
		{
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", DelCardOrderEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
			// The sub-event runs on the same thread right after the success message is sent, and
			// never after an error.
			if(mSubEvent != null)
				mSubEvent.post();
		}
		else
		{
			if(mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", DelCardOrderEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}

		}

	}

}
