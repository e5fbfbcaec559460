// Stand-in for the Facebook Android SDK 3.x view com.facebook.widget.LoginButton.
// A plain Button that layouts can hold; with no sign-in service, a tap opens no session.
package com.facebook.widget;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginButton extends Button {

	public LoginButton(Context context) {
		super(context);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setReadPermissions(List<String> permissions) {
	}
}
