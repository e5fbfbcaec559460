/*
 * Posts a question about a goods to the server and passes the reply to a handler. Every pair it
 * sends except fb_id is added whether or not its value is null, and the question text goes under
 * the key "problem". post() sends once, reports SUCCESS or ERROR with the raw reply, and runs any
 * chained sub-event after a success.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** Asks a question about a goods; is_secret "1" hides it from other members. */
public class AddQuestionEvent extends ConnectionEvent {

	private String API_TYPE = "add_content_shopcar3_qa";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	public AddQuestionEvent(Context context, String aid, String cid, String cps_id, String wmid, String sg_id, String content, String is_secret, String fb_id){

		mContext = context;

		nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("cps_id", cps_id));
        nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
        // The server expects the question text as "problem", not "content".
        nameValuePairs.add(new BasicNameValuePair("problem", content));
        // is_secret is passed through as given, with no default filled in when it is null.
        nameValuePairs.add(new BasicNameValuePair("is_secret", is_secret));
        // fb_id is appended last, and only when present.
        if(fb_id!=null){
        	nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
        }

	}

	@Override
	public void post() {

		String resp = httpPost(nameValuePairs, mContext);

		// Any reply besides exactly "Error" is a success; the receiver gets the raw text in obj.
		if(resp.compareTo("Error") != 0){
        	if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = SUCCESS;
                msg.obj = resp;
                Bundle bundler = new Bundle();
                // The "class" entry identifies this as the question reply for a handler shared by
                // several events.
                bundler.putString("class", AddQuestionEvent.class.getName());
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
                bundler.putString("class", AddQuestionEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }

	}
}
