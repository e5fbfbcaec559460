/*
 * Unlike the events that keep a single pair list, this one keeps two and passes both to the
 * three-argument httpPost of ConnectionTicketPostEvent. Both lists are filled once in the
 * constructor. post() sends them, queues a SUCCESS or ERROR message with the raw reply and this
 * class name for mHandler, and posts mSubEvent only on success.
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

/**
 * Reports a card cart's payment result to the server, as BranchReturnCardOrderInfoEvent does for
 * the branch cart: order and aid in the URL, the trade fields in the posted form. An empty
 * RespCode or ErrorMessage is sent as the text "null".
 */
public class ReturnCardOrderInfoEvent extends ConnectionTicketPostEvent
{
	/**
	 * The trade fields: oid and the nine card result values, in the order they are added below.
	 */
	private List<NameValuePair> nameValuePairs;
	/**
	 * Holds only order and aid.
	 */
	private List<NameValuePair> urlValuePairs;

	private String API_TYPE = "add_shopcar2_order_return_post";
	private Context mContext;

	public ReturnCardOrderInfoEvent(Context context, String oid, String WebNo, String BuySafeNo, String TotalPrice, String RespCode, String ResponseMSG,
			String ApproveCode, String PassCode, String TranStatus, String ErrorMessage)
	{
		this.mContext = context;
		this.nameValuePairs = new ArrayList<NameValuePair>();
		this.urlValuePairs = new ArrayList<NameValuePair>();

		// RespCode and ErrorMessage are dereferenced here, so callers pass non-null strings. An
		// empty one is replaced before it is stored: RespCode "" goes out as "null", while "00"
		// goes out unchanged.
		if (RespCode.equals(""))
		{
			RespCode = "null";
		}
		if (ErrorMessage.equals(""))
		{
			ErrorMessage = "null";
		}

		urlValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// aid comes from Utility.getAID() rather than from a constructor argument.
		urlValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));

		// The other eight text fields are added exactly as passed, with no empty-to-"null"
		// rewrite.
		nameValuePairs.add(new BasicNameValuePair("oid", oid));
		nameValuePairs.add(new BasicNameValuePair("WebNo", WebNo));
		nameValuePairs.add(new BasicNameValuePair("BuySafeNo", BuySafeNo));
		nameValuePairs.add(new BasicNameValuePair("TotalPrice", TotalPrice));
		nameValuePairs.add(new BasicNameValuePair("RespCode", RespCode));
		nameValuePairs.add(new BasicNameValuePair("ResponseMSG", ResponseMSG));
		nameValuePairs.add(new BasicNameValuePair("ApproveCode", ApproveCode));
		nameValuePairs.add(new BasicNameValuePair("PassCode", PassCode));
		nameValuePairs.add(new BasicNameValuePair("TranStatus", TranStatus));
		nameValuePairs.add(new BasicNameValuePair("ErrorMessage", ErrorMessage));
	}

	@Override
	public void post()
	{
		String Respons = httpPost(urlValuePairs, nameValuePairs, mContext);

		// Only the exact reply "Error" is treated as failure.
		if (Respons.compareTo("Error") != 0)
		{
			if (mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = Respons;
				Bundle bundler = new Bundle();
				bundler.putString("class", ReturnCardOrderInfoEvent.class.getName());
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
				bundler.putString("class", ReturnCardOrderInfoEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}

	}

}
