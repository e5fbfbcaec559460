/*
 * Queries branches with the "get_content_shopcar3_store" action and a long list of search ids. The
 * constructor fixes the form. setGetBranchType only changes the number echoed back in arg1 of the
 * reply message. post() sends the form, reports SUCCESS or ERROR to the inherited handler with
 * that number and the class name, and starts the sub-event only on success.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** The branches near lat/lng (type 1) or of an area (type 0), the type coming back as arg1; nulls are not sent. */
public class GetBranchEvent extends ConnectionEvent {

	private String API_TYPE = "get_content_shopcar3_store";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	/**
	 * Echoed as arg1 of every reply message. It stays 0 unless setGetBranchType is called before
	 * post().
	 */
	private int getType;

	/**
	 * Affects only what post() reports. The request pairs were fixed at construction and do not
	 * depend on it.
	 */
	public void setGetBranchType(int type){
		getType = type;
	}

	public GetBranchEvent(Context context, String aid, String moid, String apid, String cid, String cps_id, String search, String start, String lat, String lng, String smcoid, String smsid, String smcid, String smaid){

		mContext = context;

		nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        // aid, moid and apid are added whether or not they are null. The ten parameters after them
        // are each skipped when null.
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        if(cid!=null){
        	nameValuePairs.add(new BasicNameValuePair("cid", cid));
        }
        if(cps_id!=null){
        	nameValuePairs.add(new BasicNameValuePair("cps_id", cps_id));
        }
        if(search!=null){
        	nameValuePairs.add(new BasicNameValuePair("search", search));
        }
        if(start!=null){
        	nameValuePairs.add(new BasicNameValuePair("start", start));
        }
        // lat and lng are checked separately, so passing only one of them sends just that
        // coordinate.
        if(lat!=null){
        	nameValuePairs.add(new BasicNameValuePair("lat", lat));
        }
        if(lng!=null){
        	nameValuePairs.add(new BasicNameValuePair("lng", lng));
        }
        if(smcoid!=null){
        	nameValuePairs.add(new BasicNameValuePair("smcoid", smcoid));
        }
        if(smsid!=null){
        	nameValuePairs.add(new BasicNameValuePair("smsid", smsid));
        }
        if(smcid!=null){
        	nameValuePairs.add(new BasicNameValuePair("smcid", smcid));
        }
        if(smaid!=null){
        	nameValuePairs.add(new BasicNameValuePair("smaid", smaid));
        }

	}

	@Override
	public void post() {

		String resp = httpPost(nameValuePairs, mContext);

		if(resp.compareTo("Error") != 0){
        	if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = SUCCESS;
                msg.obj = resp;
                // arg1 is set on both the success and the error message, so the receiver gets the
                // same type value whether the request worked or not.
                msg.arg1 = getType;
                Bundle bundler = new Bundle();
                bundler.putString("class", GetBranchEvent.class.getName());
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
                msg.arg1 = getType;
                Bundle bundler = new Bundle();
                bundler.putString("class", GetBranchEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }

	}
}
