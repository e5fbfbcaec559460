/*
 * Posts one add-to-cart request for the PayPal store and reports the reply to a handler. Unlike
 * most events here, the ids and count are added whatever their value; only fb_id is optional.
 * post() then sends the pairs once, queues a SUCCESS or ERROR message tagged with this class's
 * name and, on success, runs any chained sub-event.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** Adds a goods of the PayPal store to the cart of the member (fb_id) or, without one, of this device. */
public class AddPaypalOrderEvent extends ConnectionEvent {

	/**
	 * Server action for this request; sent as the first pair under "order".
	 */
	private String API_TYPE = "add_paypal_order";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	public AddPaypalOrderEvent(Context context, String aid, String wmid, String fb_id, String apid, String moid, String cid, String cst_id, String sg_id, String count){

		mContext = context;

		nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        // aid, apid, moid, cid, cst_id, sg_id and count are added unconditionally, so a null here
        // becomes a pair with a null value instead of a missing key.
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        // Only fb_id is checked for null; when present it sits between aid and apid in the
        // request.
        if(fb_id!=null){
        	nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
        }
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("cst_id", cst_id));
        nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
        // The key here is "count", while the other cart event sends its quantity as "user_count".
        nameValuePairs.add(new BasicNameValuePair("count", count));

	}

	@Override
	public void post() {

		String resp = httpPost(nameValuePairs, mContext);

		// Failure is only the exact reply "Error", and in that case the sub-event is skipped.
		if(resp.compareTo("Error") != 0){
        	if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = SUCCESS;
                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", AddPaypalOrderEvent.class.getName());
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
                bundler.putString("class", AddPaypalOrderEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }

	}
}
