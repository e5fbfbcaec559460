// Stand-in for the Facebook Android SDK 3.x view com.facebook.widget.ProfilePictureView.
// An empty view that layouts can hold; no picture is fetched.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProfilePictureView extends FrameLayout {

	public ProfilePictureView(Context context) {
		super(context);
	}

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProfileId(String profileId) {
	}
}
