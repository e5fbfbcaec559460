/*
 * Requests location data and tags the reply with a level chosen by the caller, so one handler can
 * route it. The constructor always sends aid, sl_id and cid, and sends each of the four narrower
 * ids only when it is non-null. setInfoType sets the level that post copies into arg1. If the
 * reply is not exactly "Error", post sends SUCCESS and then posts any chained sub-event; otherwise
 * it sends ERROR.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BranchGetAreaEvent extends ConnectionEvent {

	private String API_TYPE = "get_shopcar3_sys_map";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	/**
	 * The TYPE_ values are only echoed back in msg.arg1; they do not change which parameters are
	 * sent.
	 */
	public static final int TYPE_COUNTRY = 0;
	public static final int TYPE_STATE = 1;
	public static final int TYPE_CITY = 2;
	public static final int TYPE_AREA = 3;
	public static final int TYPE_DETAIL = 4;
	
	/**
	 * Defaults to 0, which equals TYPE_COUNTRY, when setInfoType is never called.
	 */
	private int getType;
	
	/**
	 * Stays "" unless smcid was non-null. It is reported back to the handler, not used to build
	 * the request.
	 */
	private String city_id = "";
	
	public BranchGetAreaEvent(Context context, String aid, String sl_id, String cid, String smcoid, String smsid, String smcid, String smaid){
		
		mContext = context;
		
		nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("sl_id", sl_id));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        // Each narrower id is optional and left out when null, so a caller passes null for any
        // level it does not filter on.
        if(smcoid!=null){
        	nameValuePairs.add(new BasicNameValuePair("smcoid", smcoid));
        }
        if(smsid!=null){
        	nameValuePairs.add(new BasicNameValuePair("smsid", smsid));
        }
        if(smcid!=null){
        	nameValuePairs.add(new BasicNameValuePair("smcid", smcid));	
        	city_id = smcid;
        }
        if(smaid!=null){
        	nameValuePairs.add(new BasicNameValuePair("smaid", smaid));
        }
		
	}
	
	
	/**
	 * Must be called before post to take effect. Any int is accepted without checking it against
	 * the TYPE_ constants.
	 */
	public void setInfoType(int type){		
		getType = type;
	}

	
	@Override
	public void post() {
		
		String resp = httpPost(nameValuePairs, mContext);
		
		if(resp.compareTo("Error") != 0){
        	if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = SUCCESS;
                msg.obj = resp;
                msg.arg1 = getType;
                Bundle bundler = new Bundle();
                bundler.putString("class", BranchGetAreaEvent.class.getName());
                // Example: with setInfoType(TYPE_CITY) and smcid "15", both the SUCCESS and the
                // ERROR message carry arg1 2 and city_id "15". For any other type, no city_id key
                // is added.
                if(getType == TYPE_CITY){
                	bundler.putString("city_id", city_id);
                }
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
                bundler.putString("class", BranchGetAreaEvent.class.getName());
                if(getType == TYPE_CITY){
                	bundler.putString("city_id", city_id);
                }
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }
		
	}
}
