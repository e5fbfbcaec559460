/*
 * Compound view for Facebook login: it inflates login and logout buttons, a profile picture and a
 * name label, asks for the email read permission, and logs out by closing the active session.
 * updateView reads the active session and either fetches the user's profile asynchronously to fill
 * in the picture and name, or resets to the logged-out layout, reporting STATUS_LOGIN or
 * STATUS_LOGOUT to an optional Handler. The view never calls updateView itself, so its owner has
 * to call it when the session changes.
 */
package com.bellero.lcrmlibrary.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.ProfilePictureView;
import com.bellero.lcrmlibrary.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FacebookLoginView extends RelativeLayout {
	LoginButton mLoginButton;
	LoginButton mLogoutButton;

	// 登入者大頭貼
	ProfilePictureView mPictureView;
	Context mContext;
	TextView facebook_name;
	Handler mHandler;
	/**
	 * Set only inside updateView; stays false until a profile request returns a user.
	 */
	boolean islogin = false;
	boolean isShow = true;

	public static final int STATUS_LOGIN = 0;
	public static final int STATUS_LOGOUT = 1;

	/**
	 * Delegates to the two-argument constructor, which already sets mContext.
	 */
	public FacebookLoginView(Context context) {
		this(context, null);
		mContext = context;
	}

	public FacebookLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_facebook_login, this, true);
		mLoginButton = (LoginButton) findViewById(R.id.facebook_login);
		mLogoutButton = (LoginButton) findViewById(R.id.facebook_logout);
		mPictureView = (ProfilePictureView) findViewById(R.id.facebook_pic);
		facebook_name = (TextView) findViewById(R.id.facebook_name);
		List<String> permissions = new ArrayList<String>();
		permissions.add("email");
		mLoginButton.setReadPermissions(permissions);
		// Closes only an open session and clears its token; the views are not refreshed here, so
		// updateView has to be called afterwards.
		mLogoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session != null && !session.isClosed()) {
					session.closeAndClearTokenInformation();
				}
			}
		});
	}

	public void updateView() {

		final Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			// If the session is open, make an API call to get user data
			// and define a new callback to handle the response
			Request request = Request.newMeRequest(session,
					new Request.GraphUserCallback() {
						// callback after Graph API response with user object
						@Override
						public void onCompleted(GraphUser user, Response response) {
							// Drops the response if the active session was replaced while the
							// request was in flight.
							if (session == Session.getActiveSession()) {
								if (user != null) {
									islogin = true;
									if (mHandler != null)
										mHandler.sendEmptyMessage(STATUS_LOGIN);
									// Set the id for the
									// ProfilePictureView
									// view that in turn
									// displays the profile
									// picture.
									mPictureView.setProfileId(user.getId());
									facebook_name.setText(user.getName());
									// getString throws JSONException when a key is absent, for
									// example when email was not granted; it is caught after the
									// picture and name are already set.
									try {
										user.getInnerJSONObject()
												.getString("email");
										if (user.getInnerJSONObject()
												.getString("gender")
												.equals("female")) {
										} else if (user.getInnerJSONObject()
												.getString("gender")
												.equals("male")) {
										}
										user.getName();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
					});
			// Runs the request in the background; onCompleted is called later with the result.
			Request.executeBatchAsync(request);
		} else {
			if (mHandler != null)
				mHandler.sendEmptyMessage(STATUS_LOGOUT);
			islogin = false;
			// Session is closed, show the login button and hide the
			// profile picture
			// view and greeting.
			mLoginButton.setVisibility(View.VISIBLE);
			mPictureView.setVisibility(View.INVISIBLE);
			mLogoutButton.setVisibility(View.GONE);
			facebook_name.setVisibility(View.GONE);
		}
	}

	public boolean isLogin() {
		return islogin;
	}

	/**
	 * The handler receives STATUS_LOGIN or STATUS_LOGOUT as the message's what; null turns
	 * notifications off.
	 */
	public void setUpdateListener(Handler handler) {
		mHandler = handler;
	}

}
