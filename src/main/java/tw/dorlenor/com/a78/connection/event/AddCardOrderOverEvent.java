/*
 * Builds the parameters for placing a card-paid order from the cart, posts them once and reports
 * the reply to a handler. The constructor fixes every parameter up front, so post() only sends
 * them. post() waits for httpPost; on success it queues a SUCCESS message and runs any chained
 * sub-event, and on a reply of exactly "Error" it queues an ERROR message and stops the chain.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Makes an order of the card cart, to be paid by card; the reply names it (oid, OrderNo). An
 * empty e-mail, address or memo is sent as the text "null"; other null values are not sent.
 */
public class AddCardOrderOverEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "add_shopcar2_order_over";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public AddCardOrderOverEvent(Context ctx,
			String aid,
			String wmid,
			String cid,
			String fb_id,
			String name,
			String tel,
			String email,
			String address,
			String memo,
			String sg_total) {

		mContext = ctx;

		// The "order" pair names the server action and comes first. Each later pair is left out
		// only when its argument is null, so an empty but non-null aid, name or tel is still sent
		// as an empty value.
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		if(aid!=null)
			nameValuePairs.add(new BasicNameValuePair("aid", aid));
		if(wmid!=null)
			nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		if(cid!=null)
			nameValuePairs.add(new BasicNameValuePair("cid", cid));
		if(name!=null)
			nameValuePairs.add(new BasicNameValuePair("name", name));
		if(tel!=null)
			nameValuePairs.add(new BasicNameValuePair("tel", tel));
		if(sg_total!=null)
			nameValuePairs.add(new BasicNameValuePair("sg_total", sg_total));
		// Unlike the fields above, e-mail, address and memo are never left out: a null and an
		// empty string both become the text "null", so a blank form field and a missing one reach
		// the server the same way.
		if(email==null || email.equals(""))
			nameValuePairs.add(new BasicNameValuePair("email", "null"));
		else
			nameValuePairs.add(new BasicNameValuePair("email", email));
		if(address==null || address.equals(""))
			nameValuePairs.add(new BasicNameValuePair("address", "null"));
		else
			nameValuePairs.add(new BasicNameValuePair("address", address));
		if(memo==null || memo.equals(""))
			nameValuePairs.add(new BasicNameValuePair("memo", "null"));
		else
			nameValuePairs.add(new BasicNameValuePair("memo", memo));
		if(fb_id!=null)
			nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		// Only a reply equal to "Error" counts as failure; any other text, even an empty one, is
		// passed on as success in message.obj.
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				// Receivers tell events apart by this "class" entry, since what and obj alone
				// don't say which request answered.
				bundler.putString("class", AddCardOrderOverEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			// The chained event runs only after a success and after this reply's message is
			// queued, so an order that fails never triggers its follow-up.
			if(mSubEvent!=null)
				mSubEvent.post();

		}else{

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddCardOrderOverEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}

}
