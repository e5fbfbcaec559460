/*
 * Loads one page of a store module's goods with the shared get_module_content order, marked by a
 * fixed storelist flag. The caller's cst_id and start values go out unchanged. The reply text goes
 * unparsed to mHandler under this class name, and mSubEvent follows only after a reply other than
 * "Error".
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** One page of the PayPal store's goods. */
public class GetStoreListEvent extends ConnectionEvent {

	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	public GetStoreListEvent(Context context, String aid, String moid, String apid, String cid, String cst_id, String start){

		mContext = context;

		nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        // The constant storelist=1 sets this request apart from the other get_module_content
        // requests in this package, which send the same module ids without it.
        nameValuePairs.add(new BasicNameValuePair("storelist", "1"));
        nameValuePairs.add(new BasicNameValuePair("cst_id", cst_id));
        // None of the seven arguments is null-checked, so every pair is always present, with a
        // null value wherever the caller passed null.
        nameValuePairs.add(new BasicNameValuePair("start", start));

	}

	@Override
	public void post() {

		String resp = httpPost(nameValuePairs, mContext);

		if(resp.compareTo("Error") != 0){
        	if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = SUCCESS;
                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", GetStoreListEvent.class.getName());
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
                bundler.putString("class", GetStoreListEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }

	}
}
