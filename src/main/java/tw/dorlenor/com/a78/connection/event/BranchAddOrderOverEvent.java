/*
 * Sends one request of type API_TYPE with the caller's order and contact values, and reports the
 * reply to the handler inherited from ConnectionEvent. The constructor builds nameValuePairs once.
 * setIsCash may then change the flag that post copies into arg1, so it must be called before post
 * to take effect. If the reply is anything but the exact string "Error", post sends a SUCCESS
 * message and then posts any chained sub-event. Otherwise it sends an ERROR message and the chain
 * stops.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BranchAddOrderOverEvent extends ConnectionEvent {

	private String API_TYPE = "add_content_shopcar3_order_over";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	/**
	 * Copied into arg1 of both the success and the error message, and stays 0 unless setIsCash is
	 * called.
	 */
	private int mIsCash = 0;

	public BranchAddOrderOverEvent(Context context, String aid, String apid, String wmid, String fb_id, String cid, String name, String tel, String email, String address, String memo, String sg_total, String cpmc_id){

		mContext = context;
		
		nameValuePairs = new ArrayList<NameValuePair>();
        // The request type goes under the "order" key, followed by the caller's values in a fixed
        // order.
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("name", name));
        nameValuePairs.add(new BasicNameValuePair("tel", tel));
        nameValuePairs.add(new BasicNameValuePair("cpmc_id", cpmc_id));
        nameValuePairs.add(new BasicNameValuePair("sg_total", sg_total));
        // An empty email, address or memo is replaced by the literal four-letter string "null", so
        // all three keys are always sent.
        if(email.equals("")){
        	nameValuePairs.add(new BasicNameValuePair("email", "null"));
        }else{
        	nameValuePairs.add(new BasicNameValuePair("email", email));
        }	
        
        if(address.equals("")){
        	nameValuePairs.add(new BasicNameValuePair("address", "null"));
        }else{
        	nameValuePairs.add(new BasicNameValuePair("address", address));
        }
        
        if(memo.equals("")){
        	nameValuePairs.add(new BasicNameValuePair("memo", "null"));
        }else{
        	nameValuePairs.add(new BasicNameValuePair("memo", memo));
        }
        
        // fb_id is optional: when it is null the key is left out entirely rather than sent empty.
        if(fb_id!=null){
        	nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
        }
        
	}
	
	/**
	 * Maps "0" to 0 and every other string to 1, so "1" and "2" both give 1.
	 */
	public void setIsCash(String isCash){
		
		if(isCash.equals("0"))
			mIsCash = 0;
		else
			mIsCash = 1;
		
	}

	@Override
	public void post() {
		
		String resp = httpPost(nameValuePairs, mContext);
		
		// Success is judged only by the reply not being exactly "Error". Any other text, even an
		// empty reply, takes this branch and goes to the handler as msg.obj to parse.
		if(resp.compareTo("Error") != 0){
        	if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = SUCCESS;
                msg.arg1 = mIsCash;
                msg.obj = resp;
                Bundle bundler = new Bundle();
                // The "class" entry lets a handler shared by several events tell which request
                // this message answers.
                bundler.putString("class", BranchAddOrderOverEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        	// The chained event runs only after a success, inside this same post call.
        	if(mSubEvent !=null){
        		mSubEvent.post();
        	}
        }else{
        	if (mHandler != null) {
        		Message msg = Message.obtain(mHandler);
                msg.what = ERROR;
                msg.arg1 = mIsCash;
                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", BranchAddOrderOverEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }
		
	}
	
}
