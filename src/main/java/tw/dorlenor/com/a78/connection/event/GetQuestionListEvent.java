/*
 * Builds a "get_content_shopcar3_qa" request from account and customer ids plus optional fields,
 * posts it with httpPost and forwards the raw reply to mHandler. Optional arguments left null are
 * simply omitted, so one constructor serves requests with any subset of them. The outcome is
 * tagged SUCCESS or ERROR with this class name, and a chained mSubEvent follows only on success.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetQuestionListEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "get_content_shopcar3_qa";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	/**
	 * aid and cid are always added. fb_id, cps_id, sg_id, start and cpq_Id are added only when
	 * non-null, in that order. For example, passing null for all of those but start sends order,
	 * aid, cid and start.
	 */
	public GetQuestionListEvent(Context ctx,
			String aid,
			String cid,
			String cps_id,
			String wmid,
			String sg_id,
			String start,
			String cpq_Id,
			String fb_id) {

		mContext = ctx;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		if(fb_id!=null)
			nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
		if(cps_id!=null)
			nameValuePairs.add(new BasicNameValuePair("cps_id", cps_id));
		if(sg_id!=null)
			nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
		if(start!=null)
			nameValuePairs.add(new BasicNameValuePair("start", start));
		// The key is sent as "cpq_Id" with that exact casing.
		if(cpq_Id!=null)
			nameValuePairs.add(new BasicNameValuePair("cpq_Id", cpq_Id));

	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetQuestionListEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			// Chained events run only after a successful reply.
			if(mSubEvent!=null)
				mSubEvent.post();

		}else{

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetQuestionListEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}
}
