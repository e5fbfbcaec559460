/*
 * Posts one add-to-cart request and passes the reply to a handler. The ids and count are always
 * added, even when null, while fb_id, the spec JSON and the slot id are added only when given.
 * post() sends them once, reports SUCCESS or ERROR with the raw reply under this class's name, and
 * runs any chained sub-event after a success.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** Adds a goods to the cart of the member (fb_id) or, without one, of this device; content is the chosen specs as JSON, cstm_id the reservation slot. */
public class BranchAddCartEvent extends ConnectionEvent {

	private String API_TYPE = "add_content_shopcar3_order";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	public BranchAddCartEvent(Context context, String aid, String apid, String moid, String cid, String cps_id, String sg_id, String count, String fb_id, String content, String cstm_id){

		mContext = context;

		nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        // These seven pairs are added unconditionally, so a null argument becomes a pair with a
        // null value rather than a missing key.
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("cps_id", cps_id));
        nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
        nameValuePairs.add(new BasicNameValuePair("count", count));
        // Only the last three arguments are optional; each follows the fixed pairs, in the order
        // fb_id, content, cstm_id.
        if(fb_id!=null){
        	nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
        }
        // content is forwarded as given; the constructor neither builds nor checks the JSON.
        if(content!=null){
        	nameValuePairs.add(new BasicNameValuePair("content", content));
        }
        if(cstm_id!=null){
        	nameValuePairs.add(new BasicNameValuePair("cstm_id", cstm_id));
        }

	}

	@Override
	public void post() {

		String resp = httpPost(nameValuePairs, mContext);

		// An exact match on "Error" marks failure; anything else is success.
		if(resp.compareTo("Error") != 0){
        	if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = SUCCESS;
                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", BranchAddCartEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        	// The sub-event runs only after a successful add.
        	if(mSubEvent !=null){
        		mSubEvent.post();
        	}
        }else{
        	if (mHandler != null) {
        		Message msg = Message.obtain(mHandler);
                msg.what = ERROR;
                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", BranchAddCartEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }

	}
}
