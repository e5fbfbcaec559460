/*
 * Builds an exchange request for the exchange API host's ProductApi/ExchangeRequest endpoint. It
 * sends cid, category and pNum, then one pair per public field of the optional data object, named
 * after that field.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;
import com.bellero.lcrm.object.ExchangeDataObject;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class ExchangeRequestEvent extends BaseConnectionEvent{

	public ExchangeRequestEvent(Context context, String cid, String category, String pNum, ExchangeDataObject data) {
		mContext = context;
		apiURL = new StringBuilder().append(LCRMSession.getExchangeApiHost()).append("ProductApi/ExchangeRequest").toString();
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("category", category));
		nameValuePairs.add(new BasicNameValuePair("pNum", pNum));
		if (data != null) {
			// every non-empty public field of the data object is sent as a parameter
			Field[] fields = data.getClass().getFields();
			for (Field field : fields) {
				try {
					// Each field is read by reflection and cast to String. Fields with empty
					// values are skipped, and an access or argument error is printed and that
					// field dropped.
					if (!((String) field.get(data)).equals("")) {
						nameValuePairs.add(new BasicNameValuePair(field.getName(), ((String) field.get(data))));
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			} 
		}
	}
}
