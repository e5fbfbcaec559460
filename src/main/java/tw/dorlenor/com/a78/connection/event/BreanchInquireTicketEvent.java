/*
 * Sends the same "get_content_shopcar3_order_find" order as BreanchInquireOrderEvent, with a
 * different parameter set. aid, cid, apid, oid, oct_id and fb_id are always present, and start is
 * added only when it is not null. post() posts the list with the inherited httpPost and forwards
 * the reply to the handler as SUCCESS or ERROR. A success then runs the chained sub-event.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BreanchInquireTicketEvent extends ConnectionEvent
{
	private List<NameValuePair> nameValuePairs;

	private String API_TYPE = "get_content_shopcar3_order_find";
	private Context mContext;

	public BreanchInquireTicketEvent(Context context, String aid, String cid, String fb_id, String start, String oid, String apid, String oct_id)
	{

		this.mContext = context;
		this.nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		// Unlike the order inquiry, oid and fb_id are added even when null, and oct_id is always
		// included.
		nameValuePairs.add(new BasicNameValuePair("oid", oid));
		nameValuePairs.add(new BasicNameValuePair("oct_id", oct_id));
		nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));

		// Leaving start out when it is null drops the key from the request instead of sending an
		// empty one.
		if (start != null)
		{
			nameValuePairs.add(new BasicNameValuePair("start", start));
		}
	}

	@Override
	public void post()
	{
		String Respons = httpPost(nameValuePairs, mContext);

		if (Respons.compareTo("Error") != 0)
		{
			if (mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = Respons;
				Bundle bundler = new Bundle();
				// The class tag is what separates this reply from an order-inquiry reply, since
				// both use the same order name.
				bundler.putString("class", BreanchInquireTicketEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}

			if (mSubEvent != null)
			{
				mSubEvent.post();
			}
		}
		else
		{
			if (mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = ERROR;
				msg.obj = Respons;
				Bundle bundler = new Bundle();
				bundler.putString("class", BreanchInquireTicketEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}

	}

}
