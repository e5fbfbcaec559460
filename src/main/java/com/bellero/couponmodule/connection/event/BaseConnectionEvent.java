/*
 * Default post for every request event. It sends the parameter list through httpPost, then reports
 * the reply string to the attached handler as SUCCESS or ERROR. Each message is tagged with the
 * concrete class name under "class", so one handler can tell the replies apart.
 */
package com.bellero.couponmodule.connection.event;

import android.os.Bundle;
import android.os.Message;

public class BaseConnectionEvent extends ConnectionEvent {
	public final static String CID = "cid";
	public final static String MOID = "moid";
	public final static String APID = "apid";
	public final static String CSTID = "cst_id";
	public final static String SECID = "sec_id";
	public final static String OCTID = "oct_id";
	public final static String OID = "oid";
	public final static String SEARCH = "search";

	@Override
	public void post() {
		String resp = httpPost(nameValuePairs, mContext);
		// httpPost returns the CONNECTION_ERROR text for each failure, so an exact match is the
		// only failure signal; a server body equal to that text would also be read as an error.
		if (resp.compareTo(CONNECTION_ERROR) != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = ConnectionEvent.SUCCESS;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", getClass().getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}

			// A chained event runs only after success, on this same worker thread, and after this
			// event's message has been sent.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = ConnectionEvent.ERROR;
				msg.obj = resp;
				Bundle bundler = new Bundle();
				bundler.putString("class", getClass().getName());
				msg.setData(bundler);
				mHandler.sendMessage(msg);
			}
		}
	}
}
