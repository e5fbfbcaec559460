/*
 * Reports a card-payment result for an order and forwards the reply to a handler. Unlike the
 * single-list events, it fills two lists. One holds the order name and aid. The other holds the
 * payment fields, and both go to the inherited three-argument httpPost. Five fields that arrive
 * empty are rewritten to the text "null" before they are added, so the request carries no empty
 * value for them.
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

public class BranchReturnCardOrderInfoEvent extends ConnectionTicketPostEvent
{
	private List<NameValuePair> nameValuePairs;
	/**
	 * Carries only the order name and aid, kept apart from the payment fields in nameValuePairs.
	 */
	private List<NameValuePair> urlValuePairs;

	private String API_TYPE = "add_shopcar3_order_return_post";
	private Context mContext;
	/**
	 * These two fields hold ResponseMSG and ErrorMessage; strErr keeps the substituted "null" text
	 * when ErrorMessage is empty.
	 */
	String strRespons = "";
	String strErr = "";

	public BranchReturnCardOrderInfoEvent(Context context, String oid, String WebNo, String BuySafeNo, String TotalPrice, String RespCode, String ResponseMSG,
			String ApproveCode, String PassCode, String TranStatus, String ErrorMessage, String CheckNo, String TotalTickets, String OrderNo)
	{
		this.mContext = context;
		this.strRespons = ResponseMSG;
		this.strErr = ErrorMessage;
		this.nameValuePairs = new ArrayList<NameValuePair>();
		this.urlValuePairs = new ArrayList<NameValuePair>();

		// RespCode, ErrorMessage, CheckNo, TotalTickets and OrderNo must be non-null, because
		// equals is called on each of them. For example, CheckNo "" is sent as CheckNo=null, while
		// "123" is sent unchanged. The other fields are sent exactly as given, even when empty.
		if (RespCode.equals(""))
		{
			RespCode = "null";
		}
		if (strErr.equals(""))
		{
			strErr = "null";
		}
		if (CheckNo.equals(""))
		{
			CheckNo = "null";
		}
		if (TotalTickets.equals(""))
		{
			TotalTickets = "null";
		}
		if (OrderNo.equals(""))
		{
			OrderNo = "null";
		}

		urlValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		urlValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));

		nameValuePairs.add(new BasicNameValuePair("oid", oid));
		nameValuePairs.add(new BasicNameValuePair("BuySafeNo", BuySafeNo));
		nameValuePairs.add(new BasicNameValuePair("TotalTickets", TotalTickets));
		nameValuePairs.add(new BasicNameValuePair("CheckNo", CheckNo));
		nameValuePairs.add(new BasicNameValuePair("OrderNo", OrderNo));
		nameValuePairs.add(new BasicNameValuePair("TotalPrice", TotalPrice));
		nameValuePairs.add(new BasicNameValuePair("RespCode", RespCode));
		nameValuePairs.add(new BasicNameValuePair("ResponseMSG", strRespons));
		nameValuePairs.add(new BasicNameValuePair("ApproveCode", ApproveCode));
		nameValuePairs.add(new BasicNameValuePair("PassCode", PassCode));
		nameValuePairs.add(new BasicNameValuePair("TranStatus", TranStatus));
		nameValuePairs.add(new BasicNameValuePair("ErrorMessage", strErr));
	}

	@Override
	public void post()
	{
		// The first list is urlValuePairs and the second nameValuePairs; swapping them would move
		// the order name into the payment fields.
		String Respons = httpPost(urlValuePairs, nameValuePairs, mContext);

		// Only an exact "Error" reply is reported as ERROR and stops the sub-event chain.
		if (Respons.compareTo("Error") != 0)
		{
			if (mHandler != null)
			{
				Message msg = Message.obtain(mHandler);
				msg.what = SUCCESS;
				msg.obj = Respons;
				Bundle bundler = new Bundle();
				bundler.putString("class", BranchReturnCardOrderInfoEvent.class.getName());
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
				bundler.putString("class", BranchReturnCardOrderInfoEvent.class.getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}

	}

}
