/*
 * Handler base that reads the "class" entry BaseConnectionEvent stores in each message, so a
 * subclass can tell which event replied.
 */
package com.bellero.couponmodule.connection.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class EventHandler extends Handler {
	public Bundle mBundle;
	public String msgClassName = new String();

	public String getClassName(Message msg) {
		String className = " ";
		mBundle = msg.getData();
		if (mBundle != null) {
			className = mBundle.getString("class");
			msgClassName = className;
		}
		return className;
	}
}
