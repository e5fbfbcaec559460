/*
 * Asks how many lines the member's cart holds, using the "get_content_shopcar3_order_count"
 * action. The constructor takes aid from Utility.getAID() instead of from a parameter, and adds
 * fb_id only when non-null. post() sends the form, reports the reply to the inherited handler as
 * SUCCESS or ERROR, and runs the chained sub-event only on success.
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

/** The number of lines in the member's cart. */
public class GetCertCountEvent extends ConnectionEvent {

	private String API_TYPE = "get_content_shopcar3_order_count";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	public GetCertCountEvent(Context context, String apid, String cid, String fb_id){

		mContext = context;

		nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        // Utility.getAID() is called once, here, so every later post() sends the value it returned
        // at construction.
        nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        // apid and cid are always added. fb_id is the only optional pair, giving four pairs
        // without it and five with it.
        if(fb_id!=null){
        	nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
        }

	}

	@Override
	public void post() {

		String resp = httpPost(nameValuePairs, mContext);

		// The count arrives as the raw reply string in obj; nothing here parses it into a number.
		if(resp.compareTo("Error") != 0){
        	if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = SUCCESS;
                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", GetCertCountEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        	if(mSubEvent !=null){
        		mSubEvent.post();
        	}
        }else{
        	if (mHandler != null) {
        		Message msg = Message.obtain(mHandler);
                msg.what = ERROR;
                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", GetCertCountEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }

	}
}
