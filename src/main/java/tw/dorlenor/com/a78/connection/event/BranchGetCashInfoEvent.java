/*
 * Sends a request with four caller values plus an aid taken from Utility.getAID(), then reports
 * the reply to the inherited handler. If the reply is not exactly "Error", post sends SUCCESS with
 * the reply and runs any chained sub-event. Otherwise it sends ERROR.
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

public class BranchGetCashInfoEvent extends ConnectionEvent {

	private String API_TYPE = "get_shopcar3_cash_info";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	
	public BranchGetCashInfoEvent(Context context, String moid, String apid, String OrderNo, String cpmc_id){
		
		mContext = context;
		
		nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        // aid is not a constructor argument here. It is read from Utility once, when the event is
        // built, and stored in the pair.
        nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        // The key is spelled OrderNo with capitals, unlike the lowercase keys around it.
        nameValuePairs.add(new BasicNameValuePair("OrderNo", OrderNo));
        nameValuePairs.add(new BasicNameValuePair("cpmc_id", cpmc_id));
        
	}

	@Override
	public void post() {
		
		String resp = httpPost(nameValuePairs, mContext);
		
		// Only the exact text "Error" counts as failure; the raw reply goes out as msg.obj either
		// way.
		if(resp.compareTo("Error") != 0){
        	if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = SUCCESS;
                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", BranchGetCashInfoEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        	// The chained event fires only on success, after the handler message has been queued.
        	if(mSubEvent !=null){
        		mSubEvent.post();
        	}
        }else{
        	if (mHandler != null) {
        		Message msg = Message.obtain(mHandler);
                msg.what = ERROR;
                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", BranchGetCashInfoEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }
		
	}
}
