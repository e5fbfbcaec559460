/*
 * Sends a request with cid, an aid from Utility.getAID() and up to four optional filters, then
 * reports the reply to the inherited handler. Optional values are added only when non-null, so the
 * request holds between three and seven pairs. If the reply is not exactly "Error", post sends
 * SUCCESS with the reply and runs any chained sub-event. Otherwise it sends ERROR.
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

public class BranchGetMyQuestionEvent extends ConnectionEvent {
	
	private String API_TYPE = "get_content_shopcar3_user_qa";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	
	public BranchGetMyQuestionEvent(Context context, String cid, String wmid, String fb_id, String start, String sg_id, String cps_id, String cpq_id){
		
		mContext = context;
		
		nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        if(fb_id!=null){
        	nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
        }
        // start is forwarded as the string given. Passing null leaves the key out rather than
        // sending a default.
        if(start!=null){
        	nameValuePairs.add(new BasicNameValuePair("start", start));
        }
        if(sg_id!=null){
        	nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
        }
        // For example, if start is "0" and every other optional value is null, the request holds
        // only order, aid, cid and start.
        if(cpq_id!=null){
        	nameValuePairs.add(new BasicNameValuePair("cpq_id", cpq_id));
        }
	}
	
	@Override
	public void post() {
		
		String resp = httpPost(nameValuePairs, mContext);
		
		// Only the exact text "Error" counts as failure, and the reply is passed on as msg.obj in
		// both branches.
		if(resp.compareTo("Error") != 0){
        	if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = SUCCESS;
                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", BranchGetMyQuestionEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        	// The chained event runs only after a success, within this same post call.
        	if(mSubEvent !=null){
        		mSubEvent.post();
        	}
        }else{
        	if (mHandler != null) {
        		Message msg = Message.obtain(mHandler);
                msg.what = ERROR;
                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", BranchGetMyQuestionEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }
		
	}

}
