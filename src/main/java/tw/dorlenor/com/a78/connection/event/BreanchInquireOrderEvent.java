/*
 * Queries orders with the "get_content_shopcar3_order_find" order. aid, cid and apid are always
 * sent. fb_id, start and oid are added only when they are not null. post() sends the list with the
 * inherited httpPost and hands the reply to the handler as SUCCESS or ERROR, tagged with this
 * class name. A success then runs the chained sub-event.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BreanchInquireOrderEvent extends ConnectionEvent
{
	private List<NameValuePair> nameValuePairs;

	private String API_TYPE = "get_content_shopcar3_order_find";
	private Context mContext;

	public BreanchInquireOrderEvent(Context context, String aid, String cid, String wmid, String fb_id, String start, String oid, String apid)
	{

		this.mContext = context;
		this.nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		// A null optional argument leaves its key out entirely rather than sending an empty value.
		// For example, start null with oid "42" sends oid but no start key.
		if (fb_id != null)
		{
			nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
		}

		if (start != null)
		{
			nameValuePairs.add(new BasicNameValuePair("start", start));
		}

		if (oid != null)
		{
			nameValuePairs.add(new BasicNameValuePair("oid", oid));
		}

	}

	@Override
	public void post()
	{
		String Respons = httpPost(nameValuePairs, mContext);

		// The reply is matched only against the exact string "Error"; anything else, even an empty
		// body, is treated as success.
		if (Respons.compareTo("Error") != 0)
		{
			if (mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = Respons;
				Bundle bundler = new Bundle();
				// This event shares its order name with BreanchInquireTicketEvent, so the handler
				// needs this class tag to tell the two replies apart.
				bundler.putString("class", BreanchInquireOrderEvent.class.getName());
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
				bundler.putString("class", BreanchInquireOrderEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}

	}

}
