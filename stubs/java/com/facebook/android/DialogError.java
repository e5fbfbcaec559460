// Stand-in for the old Facebook Android SDK class com.facebook.android.DialogError: a web
// dialog's page failed to load.
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
