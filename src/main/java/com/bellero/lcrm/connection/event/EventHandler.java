/*
 * Reads the "class" string from a message's data bundle and caches both the bundle and that string
 * in public fields for later use.
 */
package com.bellero.lcrm.connection.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class EventHandler extends Handler {

	public String msgClassName = new String();
	public Bundle mBundle;

	public String getClassName(Message msg) {
		String _ret = " ";
		mBundle = msg.getData();
		if (mBundle != null) {
			// getString returns null when the bundle has no "class" key, so the result can be null
			// as well as " ".
			_ret = mBundle.getString("class");
			msgClassName = _ret;
		}
		return _ret;
	}
}
