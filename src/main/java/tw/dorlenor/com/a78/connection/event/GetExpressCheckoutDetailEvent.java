/*
 * Asks PayPal for the details of an approved checkout token and reports the payer id to a handler.
 * The constructor fixes the request's METHOD and TOKEN pairs. post sends them with httpPaypalGet.
 * On any reply other than the exact string "Error", it stores the reply in the shared
 * PaypalDetailObject, sends a SUCCESS message carrying the payer id, and then runs the chained
 * sub-event. On "Error" it sends an ERROR message and the chain stops.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.dorlenor.com.a78.object.PaypalDetailObject;

/** PayPal Express Checkout, step 2: the buyer who approved the token; fills PaypalDetailObject and posts the payer id. */
public class GetExpressCheckoutDetailEvent extends ConnectionEvent {

	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	public GetExpressCheckoutDetailEvent(Context context, String token){

		mContext = context;

		nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("METHOD", "GetExpressCheckoutDetails"));
        nameValuePairs.add(new BasicNameValuePair("TOKEN", token));

	}

	@Override
	public void post() {

		// Only the exact text "Error" counts as failure, so any other reply, an empty one
		// included, takes the success path and is parsed.
		String resp = httpPaypalGet(nameValuePairs, mContext);

		if(resp.compareTo("Error") != 0){
        	if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = SUCCESS;
                // payerId fills the singleton before this message is queued, so the details are
                // already stored when the handler runs.
                msg.obj = payerId(resp);
                Bundle bundler = new Bundle();
                // The class name lets a handler shared by several events tell which request this
                // message answers.
                bundler.putString("class", GetExpressCheckoutDetailEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        	// The sub-event runs only after a successful reply, and only after the handler's
        	// message has been queued.
        	if(mSubEvent !=null){
        		mSubEvent.post();
        	}
        }else{
        	if (mHandler != null) {
        		Message msg = Message.obtain(mHandler);
                msg.what = ERROR;
                // On failure obj holds the reply itself, that is the string "Error", not a payer
                // id.
                msg.obj = resp;
                Bundle bundler = new Bundle();
                bundler.putString("class", GetExpressCheckoutDetailEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        }

	}

	/** Keeps the payer's details for the next steps and gives the payer id. */
	private static String payerId(String reply) {
		// This must come first, because PAYERID is read from the same instance on the next line;
		// reversed, it would return whatever the singleton held before.
		PaypalDetailObject.getInstance().setDetailData(reply);
		return PaypalDetailObject.getInstance().PAYERID;
	}
}
