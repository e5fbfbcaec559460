/*
 * Shows a Facebook login button until the active session is open, then an add-question button in
 * its place. Clicking that button posts an empty message with what 0 to the handler from
 * setAddQuestionHandler, as long as the active session is not closed. updateView posts
 * STATUS_LOGOUT at once when no session is open. Otherwise it posts STATUS_LOGIN to the update
 * Handler once /me answers for the still-active session, and that reply also queues an
 * UpdateFBInfoEvent with id, name, gender and email on ConnectionService. logout only closes the
 * session and clears its token; the buttons change on the next updateView.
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

import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a78.tool.Utility;

public class FacebookQALoginView extends RelativeLayout {
    public static final int STATUS_LOGIN	= 0;
    public static final int STATUS_LOGOUT	= 1;
	LoginButton	mLoginButton;
	Button		mAdd;
	Context		mContext;
	Handler mHandler;
	/**
	 * Kept apart from mHandler: this one receives the add-question click, not login status.
	 */
	Handler mQAHandler;
	public FacebookQALoginView(Context context) {
		this(context, null);
		mContext = context;
	}

	public FacebookQALoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_facebook_branch_question, this, true);
		mLoginButton = (LoginButton) findViewById(R.id.facebook_login);
		mAdd = (Button) findViewById(R.id.add_question);
		List<String> permission = new ArrayList<>();
		permission.add("email");
		mLoginButton.setReadPermissions(permission);
		mAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				// The session state is read again at click time, so a session closed after the
				// last updateView suppresses the message even though the button is still shown.
				if (!session.isClosed()) {
					if (mQAHandler != null) {
						mQAHandler.sendEmptyMessage(0);
					}
				}
			}
		});
	}
	
	public void setAddQuestionHandler (Handler handler) {
		mQAHandler = handler;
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
			mAdd.setVisibility(View.VISIBLE);
			Request request = Request.newMeRequest(session,
					new Request.GraphUserCallback() {
						// callback after Graph API response with user
						// object
						@Override
						public void onCompleted(GraphUser user, Response response) {
							Session currentSession = Session.getActiveSession();
							// Drops replies for a replaced or closed session, and failed requests
							// that give a null user.
							if (session == currentSession && user != null) {
								if (mHandler != null) {
									// STATUS_LOGIN goes out before the JSON is read, so it is sent
									// even when a missing email or gender makes getString throw
									// and skips the event.
									mHandler.sendEmptyMessage(FacebookQALoginView.STATUS_LOGIN);
								}
								try {
									String email = user.getInnerJSONObject()
											.getString("email");
									// Stays null for any value but female or male.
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
			mAdd.setVisibility(View.GONE);
		}
	}

}
