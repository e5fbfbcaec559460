/*
 * Queries bookmarked goods with order get_content_shopcar3_goods_bookmarks and forwards the raw
 * reply to a handler. The constructor always adds aid, cid and cps_id, even when they are null. It
 * adds sg_id, start and fb_id only when they are given. post sends the pairs with httpPost and
 * reports SUCCESS, then runs the chained sub-event. A reply of exactly "Error" is reported as
 * ERROR.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** The member's bookmarked goods (a page from start), or with sg_id whether that goods is bookmarked. */
public class GetMyFavorGoodsEvent extends ConnectionEvent {

	/**
	 * Sent as order to select the bookmark call.
	 */
	private String API_TYPE = "get_content_shopcar3_goods_bookmarks";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	/**
	 * Unlike most events here, the constructor does not take an apid or moid.
	 */
	public GetMyFavorGoodsEvent(Context context, String aid, String cid, String cps_id, String sg_id, String start, String fb_id){

		mContext = context;

		nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        // aid, cid and cps_id have no null check, so they are added whatever their value; only the
        // three optional keys below can be left out.
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("cps_id", cps_id));
        // With sg_id, the request concerns one goods item; without it, start decides the page.
        if(sg_id!=null){
        	nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
        }
        if(start!=null){
        	nameValuePairs.add(new BasicNameValuePair("start", start));
        }
        // fb_id is added last and only when given.
        if(fb_id!=null){
        	nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
        }

	}

	@Override
	public void post() {

		String resp = httpPost(nameValuePairs, mContext);

		// Success is any reply other than "Error".
		if(resp.compareTo("Error") != 0){
        	if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = SUCCESS;
                msg.obj = resp;
                Bundle bundler = new Bundle();
                // Lets the handler tell this reply from other shopping-cart events.
                bundler.putString("class", GetMyFavorGoodsEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        	// The sub-event runs only after a successful reply.
        	if(mSubEvent !=null){
        		mSubEvent.post();
        	}
        }else{
        	if (mHandler != null) {
        		Message msg = Message.obtain(mHandler);
                msg.what = ERROR;
                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", GetMyFavorGoodsEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }

	}
}
