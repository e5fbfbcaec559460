// Stand-in for the Facebook Android SDK 3.x enum com.facebook.SessionState: the states a
// Session stand-in can be in.
package com.facebook;

public enum SessionState {
	CREATED,
	OPENED,
	CLOSED
}
