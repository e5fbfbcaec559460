/*
 * Encrypts a card number at construction and submits it with the order and receiver details when
 * post is called, through the many-argument httpPost inherited from ConnectionPostEvent. The
 * constructor only stores its inputs in fields, and post only reads them. The handler gets SUCCESS
 * when the reply equals the inherited SUCCESSFUL constant exactly, and ERROR for any other reply.
 * No sub-event is chained.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tw.dorlenor.com.a78.tool.TripleDes;
import tw.dorlenor.com.a78.tool.BelleRoLog;

public class BranchCreditCardTradeEvent extends ConnectionPostEvent {
	
		private Context mContext;
		private String mOid;
		private String mWebNo;
		private String mReceiverName;
		private String mReceiverTel;
		private String mReceiverEmail;
		private String mOrderNo;
		private String mOrderInfo;
		private String mECPlatform;
		private String mPassCode;
		private String mTradePass;
		private String mTicketCount;
		/**
		 * Holds the encrypted, URL-encoded card number, not the plain CardNo passed in; the plain
		 * value is not kept.
		 */
		private String mCardNo;
		private String mTotalPrice;

		public BranchCreditCardTradeEvent(String oid, String WebNo, String ReceiverName, String ReceiverTel, String ReceiverEmail, String OrderNo, String OrderInfo, String ECPlatform, String PassCode, String CardNo, String TotalPrice, String TradePass, String TicketCount, Context context){

			mContext = context;
			
			mOid = oid;
			mWebNo = WebNo;
			mReceiverName = ReceiverName;
			mReceiverTel = ReceiverTel;
			mReceiverEmail = ReceiverEmail;
			mOrderNo = OrderNo;
			mOrderInfo = OrderInfo;
			mECPlatform = ECPlatform;
			mPassCode = PassCode;
			mTradePass = TradePass;
			mTicketCount = TicketCount;
			
			// The card number is 3DES-encrypted with the trade pass, then URL-encoded
			try {
				// TradePass is the 3DES key here, and it is also stored so it can be sent with the
				// request.
				String s = TripleDes.des3EncodeECB(CardNo,TradePass);
				try {
					// URLEncoder with a named charset declares UnsupportedEncodingException, which
					// this inner catch handles; the outer catch covers whatever des3EncodeECB
					// throws.
					mCardNo = URLEncoder.encode(s, "utf-8"); 
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}		    
			mTotalPrice = TotalPrice;		    
		}
		
		@Override
		public void post() {
			
			BelleRoLog.e("CreditCardTradeEvent start:");
			// The fields are passed in a fixed order that must match httpPost's parameter list.
			// Swapping two String arguments would still compile but would send the wrong values.
			String resp = httpPost(mContext, mOid, mWebNo, mReceiverName, mReceiverTel, mReceiverEmail, mOrderNo, mOrderInfo, mECPlatform, mPassCode, mCardNo, mTotalPrice, mTradePass, mTicketCount, 1);
			
			// Unlike the list-based events, success needs an exact match with SUCCESSFUL rather
			// than merely the absence of "Error".
			if (resp.compareTo(SUCCESSFUL) == 0) {
	        	if (mHandler != null) {
	                Message msg = Message.obtain(mHandler);
	                // The success message carries no obj, only what and the class name. The error
	                // branch passes the reply text as obj.
	                msg.what = SUCCESS;
	                Bundle bundler = new Bundle();
	                bundler.putString("class", BranchCreditCardTradeEvent.class.getName());
	                msg.setData(bundler);
	                mHandler.sendMessage(msg);
	                // Logging sits inside the handler check, so nothing is logged for either
	                // outcome when no handler is set.
	                BelleRoLog.e("信用卡交易 success");
	            }
	        }else{
	        	if (mHandler != null) {
	        		Message msg = Message.obtain(mHandler);
	                msg.what = ERROR;
	                msg.obj = resp;
	                Bundle bundler = new Bundle();
	                bundler.putString("class", BranchCreditCardTradeEvent.class.getName());
	                msg.setData(bundler);
	                mHandler.sendMessage(msg);
	                BelleRoLog.e("信用卡交易 faild");
	            }
	        }
			
		}
		
}
