/*
 * Sends a request with the "del_content_shopcar3_goods_bookmarks" order and the caller's aid, cid,
 * cps_id, sg_id and fb_id, then reports the reply to a handler. The constructor builds the whole
 * parameter list, so post() needs no further setup. post() sends that list through the inherited
 * httpPost. A reply equal to "Error" goes to the handler as ERROR; any other reply goes as SUCCESS
 * and then runs the chained sub-event.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BranchGoodsDelFavorEvent extends ConnectionEvent
{
	private List<NameValuePair> nameValuePairs;

	private String API_TYPE = "del_content_shopcar3_goods_bookmarks";
	private Context mContext;

	public BranchGoodsDelFavorEvent(Context context, String aid, String cid,
			String cps_id, String sg_id, String fb_id)
	{

		this.mContext = context;
		// The order pair is added first, so the request always names its action before the five
		// caller-supplied identifiers.
		this.nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("cps_id", cps_id));
		nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
		nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
	}

	@Override
	public void post()
	{
		String Respons = httpPost(nameValuePairs, mContext);

		// Only the exact string "Error" counts as failure, so an empty or unexpected reply still
		// takes the success path.
		if (Respons.compareTo("Error") != 0)
		{
			if (mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = Respons;
				Bundle bundler = new Bundle();
				// The class-name tag lets one handler that serves several events tell which
				// request this reply belongs to.
				bundler.putString("class", BranchGoodsDelFavorEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}

			// The sub-event runs only after the success message has been queued, and on the same
			// thread as this post(), so a chain of events runs in order and stops at the first
			// failure.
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
				bundler.putString("class", BranchGoodsDelFavorEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}

	}

}
