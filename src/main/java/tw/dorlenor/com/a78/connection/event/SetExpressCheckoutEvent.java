/*
 * Starts a payment and hands back the token that identifies it. The constructor fixes the request
 * fields, and post() sends them with the inherited httpPaypalGet. On success the static nvp helper
 * pulls the TOKEN value out of the name=value reply, and mHandler receives only that value. The
 * chained mSubEvent then runs. On failure the handler gets the raw reply and nothing is chained.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** PayPal Express Checkout, step 1: a token for paying amount; PayPal later sends the buyer to returnUrl or cancelUrl. Posts the token. */
public class SetExpressCheckoutEvent extends ConnectionEvent {

	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	public SetExpressCheckoutEvent(Context context, String amount, String returnUrl, String cancelUrl){

		mContext = context;

		nameValuePairs = new ArrayList<NameValuePair>();
        // All five fields are added whatever their values, so a null amount or URL is still put in
        // the list.
        nameValuePairs.add(new BasicNameValuePair("METHOD", "SetExpressCheckout"));
        nameValuePairs.add(new BasicNameValuePair("PAYMENTACTION", "Sale"));
        nameValuePairs.add(new BasicNameValuePair("AMT", amount));
        nameValuePairs.add(new BasicNameValuePair("RETURNURL", returnUrl));
        nameValuePairs.add(new BasicNameValuePair("CANCELURL", cancelUrl));

	}

	@Override
	public void post() {

		String resp = httpPaypalGet(nameValuePairs, mContext);

		if(resp.compareTo("Error") != 0){
        	if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = SUCCESS;
                // For example, the reply "TOKEN=EC%2D1&ACK=Success" splits into two pairs. The
                // first one starts with "TOKEN=", and the six characters after it decode from
                // "EC%2D1" to "EC-1". A reply with no TOKEN pair still succeeds, with obj set to
                // "".
                msg.obj = nvp(resp, "TOKEN");
                Bundle bundler = new Bundle();
                bundler.putString("class", SetExpressCheckoutEvent.class.getName());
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
                // On failure obj is the whole reply string, not a token.
                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", SetExpressCheckoutEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }

	}

	/** The value of one name=value pair of a PayPal NVP reply, URL-decoded ("" when absent). */
	static String nvp(String reply, String name) {
		for (String pair : reply.split("&")) {
			// Matching the name together with "=" keeps a pair such as "TOKENX=1" from counting as
			// TOKEN. The first matching pair wins.
			if (pair.startsWith(name + "=")) {
				try {
					// URLDecoder turns "+" into a space and %XX escapes into UTF-8 characters.
					return java.net.URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
				} catch (java.io.UnsupportedEncodingException e) {
					// UTF-8 is a charset every Java runtime must support, so this branch is not
					// reached in practice.
					return "";
				}
			}
		}
		return "";
	}
}
