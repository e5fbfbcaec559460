/*
 * Sends a booking as an add_booking form: which item, which day, how many people, and the booker's
 * card number, name, phone and email. When run, it posts the form and hands the raw reply to the
 * handler as SUCCESS or ERROR, with this class's name under "class" so a shared handler can tell
 * the reply apart. A chained sub event runs only after success.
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
 * A booking: the item, day and party size, and who books.
 */
public class AddBookingEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "add_booking";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public AddBookingEvent(Context ctx,
			String aid,
			String moid,
			String apid,
			String cid,
			String bi_id,
			String date,
			String people,
			String card_num,
			String name,
			String phone,
			String email) {

		mContext = ctx;

		// order is always the first pair; every other value is optional, and a null one is left
		// out of the form rather than sent empty.
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		if(aid!=null)
			nameValuePairs.add(new BasicNameValuePair("aid", aid));
		if(moid!=null)
			nameValuePairs.add(new BasicNameValuePair("moid", moid));
		if(apid!=null)
			nameValuePairs.add(new BasicNameValuePair("apid", apid));
		if(cid!=null)
			nameValuePairs.add(new BasicNameValuePair("cid", cid));
		if(bi_id!=null)
			nameValuePairs.add(new BasicNameValuePair("bi_id", bi_id));
		// date and people are sent exactly as given; no format or range is checked here.
		if(date!=null)
			nameValuePairs.add(new BasicNameValuePair("date", date));
		if(people!=null)
			nameValuePairs.add(new BasicNameValuePair("people", people));
		if(card_num!=null)
			nameValuePairs.add(new BasicNameValuePair("card_num", card_num));
		if(name!=null)
			nameValuePairs.add(new BasicNameValuePair("name", name));
		if(phone!=null)
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
		if(email!=null)
			nameValuePairs.add(new BasicNameValuePair("email", email));
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		// Only a reply of exactly "Error" counts as failure; any other text reaches the handler
		// unparsed as SUCCESS.
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddBookingEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			// The sub event runs after the handler message is sent, on the same worker thread, and
			// only on success.
			if(mSubEvent!=null)
				mSubEvent.post();

		}else{

			// On failure the message object is the "Error" string itself, and no sub event runs.
			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddBookingEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}

}
