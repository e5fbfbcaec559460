/*
 * Switches between a Facebook login button and a logout button according to the active session.
 * For an open session, updateView shows the logout button and fetches /me asynchronously. A reply
 * for the still-active session posts STATUS_LOGIN to the optional update Handler and queues an
 * UpdateFBInfoEvent on ConnectionService; with no open session it posts STATUS_LOGOUT instead. The
 * logout button closes the session, swaps the buttons itself, clears the drawer given to setDrawer
 * and asks the hosting activity to clear its data. logout() only closes the session and leaves the
 * views to the next updateView.
 */
package tw.dorlenor.com.a78.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import tw.dorlenor.com.a78.BranchGoodsMoreAcivity;
import tw.dorlenor.com.a78.BranchTicketsMoreAcivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a78.tool.Utility;

public class FacebookShopLoginView extends RelativeLayout {
    public static final int STATUS_LOGIN	= 0;
    public static final int STATUS_LOGOUT	= 1;
	LoginButton	mLoginButton;
	Button		mLogout;
	Context		mContext;
	Handler mHandler;
	/**
	 * Optional; set through setDrawer and cleared on a logout click when present.
	 */
	BranchCertSlidingDrawer drawer;
	public FacebookShopLoginView(Context context) {
		this(context, null);
		mContext = context;
	}

	public FacebookShopLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_facebook_branch_more, this, true);
		mLoginButton = (LoginButton) findViewById(R.id.facebook_login);
		mLogout = (Button) findViewById(R.id.facebook_logout);
		List<String> permission = new ArrayList<>();
		permission.add("email");
		mLoginButton.setReadPermissions(permission);
		mLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				// Only a session that is not yet closed triggers the clean-up below.
				if (!session.isClosed()) {
					session.closeAndClearTokenInformation();
					mLoginButton.setVisibility(View.VISIBLE);
					mLogout.setVisibility(View.GONE);
					if (drawer != null) {
						drawer.clearDrawer();
					}
					// clearData runs only when the Context this view was built with is one of
					// these two activities; any other host just loses the session and gets the
					// button swap.
					if (mContext instanceof BranchGoodsMoreAcivity) {
						((BranchGoodsMoreAcivity) mContext).clearData();
					} else if (mContext instanceof BranchTicketsMoreAcivity) {
						((BranchTicketsMoreAcivity) mContext).clearData();
					}
				}
			}
		});
	}
	
	public void setDrawer (BranchCertSlidingDrawer d) {
		drawer = d;
	}
	
	public void setUpdateListener (Handler handler) {
		mHandler = handler;
	}
	
	public void logout () {
		Session session = Session.getActiveSession();
        if (session != null && !session.isClosed()) {
            session.closeAndClearTokenInformation();
        }
	}

	public void updateView() {
		final Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			mLoginButton.setVisibility(View.GONE);
			mLogout.setVisibility(View.VISIBLE);
			Request request = Request.newMeRequest(session,
					new Request.GraphUserCallback() {
						// callback after Graph API response with user
						// object
						@Override
						public void onCompleted(GraphUser user, Response response) {
							Session currentSession = Session.getActiveSession();
							// Replies for a session that is no longer active, or with a null user,
							// are ignored.
							if (session == currentSession && user != null) {
								// Posted before the JSON is parsed, so a missing email or gender
								// still reports login but sends no UpdateFBInfoEvent.
								if (mHandler != null) {
									mHandler.sendEmptyMessage(FacebookShopLoginView.STATUS_LOGIN);
								}
								try {
									String email = user.getInnerJSONObject()
											.getString("email");
									// Null unless the gender value is exactly female or male.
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
			mLoginButton.setVisibility(View.VISIBLE);
			mLogout.setVisibility(View.GONE);
		}
	}

}
