/*
 * Completes a PayPal Express Checkout sale and reports PayPal's raw reply to a handler. The
 * constructor fixes the NVP fields, reading the token from Utility at that moment. post() sends
 * them with httpPaypalGet instead of the httpPost the other events use. A reply of exactly "Error"
 * is reported as ERROR; anything else is reported as SUCCESS, followed by any chained sub-event.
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

/** PayPal Express Checkout, step 3: takes amount from the payer for the token of step 1. Posts the raw NVP reply. */
public class DoExpressCheckoutPaymentEvent extends ConnectionEvent {

	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	public DoExpressCheckoutPaymentEvent(Context context, String payerId, String amount){

		mContext = context;

		nameValuePairs = new ArrayList<NameValuePair>();
        // METHOD picks the PayPal operation, and PAYMENTACTION "Sale" asks for the money to be
        // taken now.
        nameValuePairs.add(new BasicNameValuePair("METHOD", "DoExpressCheckoutPayment"));
        nameValuePairs.add(new BasicNameValuePair("PAYMENTACTION", "Sale"));
        // The token is read once, here. The step that stores it must run before this constructor,
        // and a token stored later is not picked up.
        nameValuePairs.add(new BasicNameValuePair("TOKEN", Utility.getPaypalToken()));
        nameValuePairs.add(new BasicNameValuePair("PAYERID", payerId));
        // amount is sent unchanged as AMT; no formatting or check is done here.
        nameValuePairs.add(new BasicNameValuePair("AMT", amount));

	}

	@Override
	public void post() {

		String resp = httpPaypalGet(nameValuePairs, mContext);

		// Only the literal "Error" fails here. A PayPal reply that reports failure in its own
		// fields still arrives as SUCCESS and must be parsed by the receiver.
		if(resp.compareTo("Error") != 0){
        	if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = SUCCESS;
                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", DoExpressCheckoutPaymentEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        	if(mSubEvent !=null){
        		mSubEvent.post();
        	}
        }else{
        	if (mHandler != null) {
        		Message msg = Message.obtain(mHandler);
                msg.what = ERROR;
                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", DoExpressCheckoutPaymentEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }

	}
}
