/*
 * Requests the "get_content_send_push_message" order for one cspm_id and hands the reply string to
 * a handler. The aid comes from Utility.getAID() rather than from the caller. post() sends the
 * prebuilt list with the inherited httpPost. It then queues a SUCCESS or ERROR message tagged with
 * this class name. Only on success does it run the chained sub-event.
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

public class BranchNotificationEvent extends ConnectionEvent
{
	private List<NameValuePair> nameValuePairs;

	private String API_TYPE = "get_content_send_push_message";
	private Context mContext;

	public BranchNotificationEvent(Context context, String cspm_id)
	{

		this.mContext = context;
		this.nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// Utility.getAID() is read once, here in the constructor, so a change to it after the
		// event is built does not reach post().
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
		nameValuePairs.add(new BasicNameValuePair("cspm_id", cspm_id));
	}

	@Override
	public void post()
	{
		String Respons = httpPost(nameValuePairs, mContext);

		// A reply of exactly "Error" is the only failure signal; every other string, including an
		// empty one, is passed on as SUCCESS in msg.obj.
		if (Respons.compareTo("Error") != 0)
		{
			if (mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = Respons;
				Bundle bundler = new Bundle();
				bundler.putString("class", BranchNotificationEvent.class.getName());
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
				bundler.putString("class", BranchNotificationEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}

	}

}
