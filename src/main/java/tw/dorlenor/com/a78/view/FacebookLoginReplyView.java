/*
 * Inflates a Facebook login-and-reply layout and shows either the login button or the reply box
 * and button, depending on whether the active session is open. updateView also reports login
 * state: it records in isLogin whether /me answered for the still-open session, and posts
 * STATUS_LOGIN or STATUS_LOGOUT to an optional Handler. A matching reply also queues an
 * UpdateFBInfoEvent with id, name, gender and email on ConnectionService. logout closes the
 * session and clears its token but leaves the views alone, so updateView must run afterwards to
 * bring the login button back.
 */
package tw.dorlenor.com.a78.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a78.tool.Utility;

public class FacebookLoginReplyView extends RelativeLayout {
    /**
     * These are the what values posted to the update Handler. STATUS_LOGIN is sent only after /me
     * confirms the user; STATUS_LOGOUT is sent when updateView finds no open session.
     */
    public static final int STATUS_LOGIN	= 0;
    public static final int STATUS_LOGOUT	= 1;
	LoginButton	mLoginButton;
	Button		mCommentBtn;
	EditText	mComment;
	Context		mContext;
	Handler mHandler;
	/**
	 * Becomes true only when /me answers for the still-active session. updateView sets it back to
	 * false when no session is open.
	 */
	boolean isLogin;
	public FacebookLoginReplyView(Context context) {
		this(context, null);
		mContext = context;
	}

	public FacebookLoginReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_facebook_reply, this, true);
		mLoginButton = (LoginButton) findViewById(R.id.facebook_login);
		mCommentBtn = (Button) findViewById(R.id.facebook_comment);
		mComment = (EditText) findViewById(R.id.edit_comment);
		List<String> permission = new ArrayList<>();
		permission.add("email");
		mLoginButton.setReadPermissions(permission);
	}
	
	public boolean isLogin() {
		return isLogin;
	}
	
	/**
	 * The handler receives empty messages whose what is STATUS_LOGIN or STATUS_LOGOUT; a null
	 * handler turns the notifications off.
	 */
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
			mCommentBtn.setVisibility(View.VISIBLE);
			mComment.setVisibility(View.VISIBLE);
			Request request = Request.newMeRequest(session,
					new Request.GraphUserCallback() {
						// callback after Graph API response with user
						// object
						@Override
						public void onCompleted(GraphUser user, Response response) {
							Session currentSession = Session.getActiveSession();
							// A stale reply for a session that is no longer active, or a reply
							// with a null user, changes nothing.
							if (session == currentSession && user != null) {
								// Login is recorded and reported before the JSON is read, so a
								// missing email or gender still counts as logged in but sends no
								// UpdateFBInfoEvent.
								isLogin = true;
								if (mHandler != null) {
									mHandler.sendEmptyMessage(FacebookLoginReplyView.STATUS_LOGIN);
								}
								try {
									String email = user.getInnerJSONObject()
											.getString("email");
									// Left null unless the gender field is exactly female or male.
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
		    // Cleared at once here, while the open-session branch does not touch the flag until
		    // the /me reply arrives, so until then isLogin() keeps its earlier value.
		    isLogin = false;
		    if (mHandler != null) {
		        mHandler.sendEmptyMessage(STATUS_LOGOUT);
		    }
			mLoginButton.setVisibility(View.VISIBLE);
			mCommentBtn.setVisibility(View.GONE);
			mComment.setVisibility(View.GONE);
		}
	}

}
