/*
 * Posts the "add_shopcar3_order2_return" order with an oid and a free-form content string, adding
 * the aid from Utility.getAID(). The reply is passed to the handler as SUCCESS or ERROR and tagged
 * with this class name. After a success, the chained sub-event is posted on the same thread.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.dorlenor.com.a78.tool.Utility;

public class BranchReturnPayResultEcent extends ConnectionEvent
{
	private List<NameValuePair> nameValuePairs;

	private String API_TYPE = "add_shopcar3_order2_return";
	private Context mContext;

	public BranchReturnPayResultEcent(Context context, String oid, String content)
	{

		this.mContext = context;
		this.nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// The aid is captured at construction, not at post(), so every post of this instance sends
		// the same value.
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
		nameValuePairs.add(new BasicNameValuePair("oid", oid));
		// content is sent as one field exactly as given; the caller does any encoding of a
		// structured result.
		nameValuePairs.add(new BasicNameValuePair("content", content));
	}

	@Override
	public void post()
	{
		String Respons = httpPost(nameValuePairs, mContext);

		// Only the literal reply "Error" fails; a failure skips mSubEvent, so later events in the
		// chain never run.
		if (Respons.compareTo("Error") != 0)
		{
			if (mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = Respons;
				Bundle bundler = new Bundle();
				bundler.putString("class", BranchReturnPayResultEcent.class.getName());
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
				bundler.putString("class", BranchReturnPayResultEcent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}

	}

}
