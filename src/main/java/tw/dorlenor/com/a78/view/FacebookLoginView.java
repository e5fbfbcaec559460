/*
 * Shows either a Facebook login button or the signed-in user's profile picture, name and a logout
 * button. updateView picks the mode from the active session. For an open session it fetches /me
 * asynchronously, then fills in the picture and name, sets islogin, posts STATUS_LOGIN to an
 * optional Handler and queues an UpdateFBInfoEvent on ConnectionService. The logout button closes
 * the session itself and, if setLoginView(false) was called, hides the whole view. It does not
 * swap the inner views, so updateView is what restores the login button.
 */
package tw.dorlenor.com.a78.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.ProfilePictureView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a78.tool.Utility;

public class FacebookLoginView extends RelativeLayout {
    public static final int STATUS_LOGIN	= 0;
    public static final int STATUS_LOGOUT	= 1;
	LoginButton mLoginButton;
	ProfilePictureView mPictureView;
	TextView facebook_name;
	Button mLogoutButton;
	Context mContext;
	Handler mHandler;
	/**
	 * True only after /me answers for the still-active session; cleared when updateView finds no
	 * open session.
	 */
	boolean islogin = false;
	/**
	 * When false, a logout click hides this whole view instead of leaving it on screen.
	 */
	boolean isShow = true;

	public FacebookLoginView(Context context) {
		this(context, null);
		mContext = context;
	}

	public FacebookLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_facebook, this, true);
		facebook_name = (TextView) findViewById(R.id.facebook_name);
		mLoginButton = (LoginButton) findViewById(R.id.facebook_login);
		mPictureView = (ProfilePictureView) findViewById(R.id.facebook_pic);
		mLogoutButton = (Button) findViewById(R.id.facebook_logout);

		List<String> permission = new ArrayList<>();
		permission.add("email");
		mLoginButton.setReadPermissions(permission);
		mLogoutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				// Nothing happens for a missing or already closed session, so the view is hidden
				// only on an actual logout.
				if (session != null && !session.isClosed()) {
					session.closeAndClearTokenInformation();
					if (!isShow) {
						setVisibility(View.GONE);
					}
				}
				
			}
		});
	}
	
	public void setLoginView(final boolean isShow) {
		this.isShow = isShow;
	}
	
	public void updateView() {
		final Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			mLoginButton.setVisibility(View.GONE);
			mPictureView.setVisibility(View.VISIBLE);
			mLogoutButton.setVisibility(View.VISIBLE);
			facebook_name.setVisibility(View.VISIBLE);
			Request request = Request.newMeRequest(session,
					new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							Session currentSession = Session.getActiveSession();
							// A reply for a session that is no longer active, or with a null user,
							// leaves the views and the flag as they are.
							if (session == currentSession && user != null) {
								islogin = true;
								if (mHandler != null) {
									mHandler.sendEmptyMessage(FacebookLoginView.STATUS_LOGIN);
								}
								// Picture and name are set before the JSON is parsed, so they
								// still show if email or gender is absent and getString throws.
								mPictureView.setProfileId(user.getId());
								facebook_name.setText(user.getName());
								try {
									String email = user.getInnerJSONObject()
											.getString("email");
									String gender = null;
									if (user.getInnerJSONObject()
											.getString("gender")
											.equals("female")) {
										gender = "female";
									} else if (user.getInnerJSONObject()
											.getString("gender").equals("male")) {
										gender = "male";
									}
									String name = user.getName();
									UpdateFBInfoEvent event = new UpdateFBInfoEvent(
											mContext, Utility.getAID(),
											Utility.getWMID(), user.getId(),
											name, gender, email, null);
									ConnectionService.getInstance().addAction(
											event);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
			Request.executeBatchAsync(request);
		} else {
		    if (mHandler != null) {
		        mHandler.sendEmptyMessage(STATUS_LOGOUT);
		    }
			islogin = false;
			mLoginButton.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the picture's space in the layout while logged out.
			mPictureView.setVisibility(View.INVISIBLE);
			mLogoutButton.setVisibility(View.GONE);
			facebook_name.setVisibility(View.GONE);
		}
	}
	
	public boolean isLogin () {
		return islogin;
	}
	
	public void setUpdateListener (Handler handler) {
		mHandler = handler;
	}

}
