// Stand-in for the old Facebook Android SDK class com.facebook.android.Facebook. The callers use
// only its DialogListener type (for the PayPal dialog's callbacks).
package com.facebook.android;

import android.os.Bundle;

public class Facebook {

	private Facebook() {
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
