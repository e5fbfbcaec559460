/*
 * Sends one credit card trade as a ksoap2 SOAP call, retrying failed calls, and copies the reply
 * into the TradeObject singleton. It then checks the reply's SHA-1 signature against the trade
 * password. On a match it queues a follow-up order event built from the TradeObject fields.
 * Subclasses implement post() and call httpPost, which returns a status string that post() turns
 * into a Handler message. Because the reply is stored in a shared singleton, reading it and
 * building the follow-up event must happen in that order and within one call.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Handler;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import tw.dorlenor.com.a78.connection.ConnectionPostService;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.object.TradeObject;
import tw.dorlenor.com.a78.tool.SHA1;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.tool.BelleRoLog;

/**
 * the abstract class of connection
 * 
 */
public abstract class ConnectionPostEvent {
	/**
	 * After each failed SOAP call the retry count is compared with this value; the third failure
	 * ends httpPost with E402 instead of another recursive attempt.
	 */
	public static final int	RETRY_MAX	      = 3;
	protected Handler	    mHandler;

	/**
	 * Values for Message.what that subclasses send to mHandler; CreditCardTradeEvent uses SUCCESS
	 * and ERROR.
	 */
	public static final int	SUCCESS	          = 10001;
	public static final int	PLEASE_LOGIN_FIRST	= 10003;
	public static final int	ERROR	          = 10004;

	public static int	ConnectionTimeOut	= 5000;
	public static int	SocketTimeOut	  = 5000;
	public static String	E402	      = "Connection.SocketTimeOut";
	public static String	E403	      = "Connection.Unknow.Error";
	public static String	E404	      = "Connection.Error";
	public static String	E410	      = "ERROR 500";
	public static String	SUCCESSFUL	  = "Connection.successful";
	/**
	 * Counts failed SOAP calls made by this instance, across recursive attempts of httpPost.
	 */
	private int	          retry	          = 0;
	private String	      oid	          = "";
	private Context mContext;
	private int	            mType;

	/**
	 * Both constants hold "Error"; httpPost returns CONNECTION_ERROR when the reply fails the
	 * signature check.
	 */
	public static final String CODE_ERROR = "Error";
	public static final String CONNECTION_ERROR = "Error";
	
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * Stored by addSubEvent only; this class never posts it, so any chaining is done by
	 * subclasses.
	 */
	protected ConnectionPostEvent mSubEvent;

	public void addSubEvent(ConnectionPostEvent subEvent) {
		this.mSubEvent = subEvent;
	}

	public abstract void post();

	/**
	 * Returns SUCCESSFUL, CONNECTION_ERROR or E402. TradePass is the secret mixed into the
	 * signature check, and type picks which follow-up event is queued on success.
	 */
	public String httpPost(Context context, String oid, String WebNo,
			String ReceiverName, String ReceiverTel, String ReceiverEmail,
			String OrderNo, String OrderInfo, String ECPlatform,
			String PassCode, String CardNo, String TotalPrice,
			String TradePass, String TicketCount, int type) {

		this.mContext = context;
		this.oid = oid;

		SoapObject request = new SoapObject(Utility.getTradeNameSpace(),
				Utility.getMethod());

		request.addProperty("ReceiverName", ReceiverName);
		request.addProperty("ReceiverTel", ReceiverTel);
		request.addProperty("ReceiverEmail", ReceiverEmail);
		request.addProperty("OrderNo", OrderNo);
		request.addProperty("OrderInfo", OrderInfo);
		request.addProperty("ECPlatform", ECPlatform);
		request.addProperty("CardNo", CardNo);
		request.addProperty("TotalPrice", TotalPrice);
		request.addProperty("WebNo", WebNo);

		// TotalTickets is sent only when the ticket switch is 1 and a count was given;
		// CreditCardTradeEvent passes null, so its requests never carry it.
		if (Utility.getTicketSwitch() == 1 && TicketCount != null) {
			request.addProperty("TotalTickets", TicketCount);
		}
		
		request.addProperty("userIP", Utility.getLocalIpAddress());

		mType = type;

		SoapSerializationEnvelope sEnv = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// dotNet makes ksoap2 serialize the request in the form .NET SOAP services expect.
		sEnv.dotNet = true;
		sEnv.implicitTypes = true;
		sEnv.encodingStyle = "utf-8";// allows to choose the desired encoding

		sEnv.setOutputSoapObject(request);
		HttpTransportSE ht = new HttpTransportSE(Utility.getTradeHost());
		ht.debug = true;

		SoapObject resultRequestSOAP = null;
		try {
			ht.call(Utility.getSOAPAction(), sEnv);

			 resultRequestSOAP = (SoapObject) sEnv.getResponse();
			 BelleRoLog.e(resultRequestSOAP.toString());

		} catch (Exception e1) {
			// A failed call, a reply that is not a SoapObject, or a null reply reaching the log
			// call all count as one try. The method then calls itself with the same arguments
			// until the third failure, so the caller blocks through up to three attempts.
			e1.printStackTrace();
			retry++;
			if (retry == RETRY_MAX) {
				BelleRoLog.e(E402);
				return E402;
			}
			return httpPost(mContext, oid, WebNo, ReceiverName, ReceiverTel,
					ReceiverEmail, OrderNo, OrderInfo, ECPlatform, PassCode,
					CardNo, TotalPrice, TradePass, TicketCount, type);
		}

		String returnStr = E403;

		// isMatch first fills TradeObject from the reply; the events below are built from those
		// fields, so this order matters.
		if (isMatch(resultRequestSOAP, PassCode, TradePass)) {
			// Type 0 queues ReturnCardOrderInfoEvent on ConnectionService. Any other type queues
			// BranchReturnCardOrderInfoEvent on ConnectionPostService, which also gets CheckNo,
			// the ticket count and the order number.
			if (mType == 0) {
				ReturnCardOrderInfoEvent event = new ReturnCardOrderInfoEvent(
						mContext, oid, TradeObject.getInstance().WebNo,
						TradeObject.getInstance().BuySafeNo,
						TradeObject.getInstance().TotalPrice,
						TradeObject.getInstance().RespCode,
						TradeObject.getInstance().ResponseMSG,
						TradeObject.getInstance().ApproveCode,
						TradeObject.getInstance().PassCode,
						TradeObject.getInstance().TranStatus,
						TradeObject.getInstance().ErrorMessage);
				ConnectionService.getInstance().addAction(event);

			} else {

				BranchReturnCardOrderInfoEvent event = new BranchReturnCardOrderInfoEvent(
						mContext, oid, TradeObject.getInstance().WebNo,
						TradeObject.getInstance().BuySafeNo,
						TradeObject.getInstance().TotalPrice,
						TradeObject.getInstance().RespCode,
						TradeObject.getInstance().ResponseMSG,
						TradeObject.getInstance().ApproveCode,
						TradeObject.getInstance().PassCode,
						TradeObject.getInstance().TranStatus,
						TradeObject.getInstance().ErrorMessage, TradeObject
								.getInstance().CheckNo, TicketCount, OrderNo);
				ConnectionPostService
						.getInstance()
						.addAction(event);

			}
			returnStr = SUCCESSFUL;
		} else {
			returnStr = CONNECTION_ERROR;
		}

		return returnStr;
	}

	/**
	 * Copies twelve reply properties into TradeObject, then checks the signature. An absent
	 * property throws inside its case and leaves the earlier TradeObject value in place. The
	 * method returns true only when ErrorMessage is empty, TranStatus is "S" and the SHA-1
	 * matches.
	 */
	private boolean isMatch(SoapObject resultRequestSOAP, String passcode,
			String TradePass) {

		boolean result = false;

		StringBuffer strBuf = new StringBuffer();

		// One case per property name; the index only sets the order of the reads.
		for (int i = 0; i < 12; i++) {
			switch (i) {
			case 0:
				try {
					TradeObject.getInstance().ApproveCode = resultRequestSOAP
							.getProperty("ApproveCode").toString();
					// ksoap2 renders an empty element as "anyType{}". ApproveCode becomes the text
					// "null", while RespCode and ResponseMSG below become empty strings.
					if (TradeObject.getInstance().ApproveCode.equals("anyType{}")) {
						TradeObject.getInstance().ApproveCode = "null";
					}
				} catch (Exception e) {
				}
				break;
			case 1:
				try {
					TradeObject.getInstance().BuySafeNo = resultRequestSOAP
							.getProperty("BuySafeNo").toString();
				} catch (Exception e) {
				}
				break;
			case 2:
				try {
					TradeObject.getInstance().ECPlatform = resultRequestSOAP
							.getProperty("ECPlatform").toString();
				} catch (Exception e) {
				}
				break;
			case 3:
				try {
					TradeObject.getInstance().ErrorMessage = resultRequestSOAP
							.getProperty("ErrorMessage").toString();
				} catch (Exception e) {
				}
				break;
			case 4:
				try {
					TradeObject.getInstance().OrderNo = resultRequestSOAP
							.getProperty("OrderNo").toString();
				} catch (Exception e) {
				}
				break;
			case 5:
				try {
					TradeObject.getInstance().PassCode = resultRequestSOAP
							.getProperty("PassCode").toString();
				} catch (Exception e) {
				}
				break;
			case 6:
				try {
					TradeObject.getInstance().RespCode = resultRequestSOAP
							.getProperty("RespCode").toString();
					if (TradeObject.getInstance().RespCode.equals("anyType{}")) {
						TradeObject.getInstance().RespCode = "";
					}
				} catch (Exception e) {
				}
				break;
			case 7:
				try {
					TradeObject.getInstance().ResponseMSG = resultRequestSOAP
							.getProperty("ResponseMSG").toString();
					if (TradeObject.getInstance().ResponseMSG.equals("anyType{}")) {
						TradeObject.getInstance().ResponseMSG = "";
					}
				} catch (Exception e) {
				}
				break;
			case 8:
				try {
					TradeObject.getInstance().TotalPrice = resultRequestSOAP
							.getProperty("TotalPrice").toString();
				} catch (Exception e) {
				}
				break;
			case 9:
				try {
					TradeObject.getInstance().TranStatus = resultRequestSOAP
							.getProperty("TranStatus").toString();
				} catch (Exception e) {
				}
				break;
			case 10:
				try {
					TradeObject.getInstance().WebNo = resultRequestSOAP
							.getProperty("WebNo").toString();
				} catch (Exception e) {
				}
				break;
			case 11:
				try {
					TradeObject.getInstance().CheckNo = resultRequestSOAP
							.getProperty("CheckNo").toString();
				} catch (Exception e) {
				}
				break;
			default:
				break;

			}
		}

		// The signature input is WebNo, TradePass, BuySafeNo, TotalPrice and RespCode concatenated
		// in that order. For example, S1, p, B2, 100 and 00 give "S1pB210000", whose SHA-1 must
		// match the returned PassCode.
		if (TradeObject.getInstance().ErrorMessage.equals("")
				&& TradeObject.getInstance().TranStatus.equals("S")) {
			strBuf = strBuf.append(TradeObject.getInstance().WebNo).append(TradePass);
			strBuf = strBuf.append(TradeObject.getInstance().BuySafeNo);
			strBuf = strBuf.append(TradeObject.getInstance().TotalPrice);
			strBuf = strBuf.append(TradeObject.getInstance().RespCode);
			
			BelleRoLog.e("SAH-1 passcode:" + TradeObject.getInstance().PassCode);
			// The logged text leaves out TradePass, showing "***" in its place.
			BelleRoLog.e("SAH-1 加密內容:" + TradeObject.getInstance().WebNo + 
					"***"+TradeObject.getInstance().BuySafeNo+
					TradeObject.getInstance().TotalPrice + 
					TradeObject.getInstance().RespCode);
			
			if (SHA1.SHA1Comparison(strBuf.toString(),
					TradeObject.getInstance().PassCode)) {

				BelleRoLog.e("信用卡加密比對成功");
				result = true;
			} else {

				BelleRoLog.e("信用卡加密比對失敗");
			}
		} else {

			BelleRoLog.e("信用卡交易錯誤訊息 ：" + TradeObject.getInstance().ErrorMessage);
		}

		return result;
	}

}
