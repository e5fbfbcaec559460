/*
 * Loads one page of a branch's goods with the "get_module_content" action. The constructor sends
 * ten fixed pairs plus go_id and search when non-null. post() sends the form, posts the reply to
 * the inherited handler as SUCCESS or ERROR under this class's name, and runs the chained
 * sub-event only after a success.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** One page of a branch's goods: of a type and subtype ("0" = all), in a sort order, matching a search; nulls are not sent. */
public class GetBranchGoodsEvent extends ConnectionEvent {

	/**
	 * This is the same order value as GetArticleEvent and GetBranchGoodsInfoEvent, so these
	 * requests differ only in the other pairs they send.
	 */
	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	public GetBranchGoodsEvent(Context context, String aid, String moid, String apid, String cid, String cps_id, String storelist, String cst_id, String sec_id, String start, String go_id, String search){

		mContext = context;

		nameValuePairs = new ArrayList<NameValuePair>();
        // The first ten pairs, order through start, are always present, even with null values.
        // go_id and search follow only when non-null, so a plain page sends ten pairs and a search
        // sends eleven or twelve.
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("cps_id", cps_id));
        nameValuePairs.add(new BasicNameValuePair("storelist", storelist));
        nameValuePairs.add(new BasicNameValuePair("cst_id", cst_id));
        nameValuePairs.add(new BasicNameValuePair("sec_id", sec_id));
        nameValuePairs.add(new BasicNameValuePair("start", start));
        if(go_id!=null){
        	nameValuePairs.add(new BasicNameValuePair("go_id", go_id));
        }
        if(search!=null){
        	nameValuePairs.add(new BasicNameValuePair("search", search));
        }

	}

	@Override
	public void post() {

		String resp = httpPost(nameValuePairs, mContext);

		// Any reply other than "Error" is handed on unparsed as message.obj, so the handler must
		// decode it.
		if(resp.compareTo("Error") != 0){
        	if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = SUCCESS;
                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", GetBranchGoodsEvent.class.getName());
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
                bundler.putString("class", GetBranchGoodsEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }

	}
}
