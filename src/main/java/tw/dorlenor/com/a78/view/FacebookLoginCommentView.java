/*
 * Inflates a Facebook login-and-comment layout and shows either the login button or the comment
 * box and button, depending on whether the active Facebook session is open. For an open session,
 * updateView also sends an asynchronous Graph /me request. When the reply matches, it queues an
 * UpdateFBInfoEvent on ConnectionService with the user's id, name, gender and email. The view
 * registers no session callback, so its owner must call updateView whenever the session may have
 * changed.
 */
package tw.dorlenor.com.a78.view;

import android.content.Context;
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

public class FacebookLoginCommentView extends RelativeLayout {
	LoginButton	mLoginButton;
	Button		mCommentBtn;
	EditText	mComment;
	Context		mContext;

	public FacebookLoginCommentView(Context context) {
		this(context, null);
		mContext = context;
	}

	public FacebookLoginCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_facebook_comment, this, true);
		mLoginButton = (LoginButton) findViewById(R.id.facebook_login);
		mCommentBtn = (Button) findViewById(R.id.facebook_comment);
		mComment = (EditText) findViewById(R.id.edit_comment);
		// The email read permission asked for at login is what lets the /me reply carry the email
		// field read in the callback.
		List<String> permission = new ArrayList<>();
		permission.add("email");
		mLoginButton.setReadPermissions(permission);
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
							try {
								// The identity check drops a late reply if the active session was
								// replaced or closed after the request went out. A null user means
								// the request gave no user.
								if (session == currentSession && user != null) {
									// getString throws JSONException when a key is absent, so a
									// missing email or gender skips the event entirely.
									String email = user.getInnerJSONObject()
											.getString("email");
									// Any gender value other than exactly female or male stays
									// null in the event.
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
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			Request.executeBatchAsync(request);
		} else {
			mLoginButton.setVisibility(View.VISIBLE);
			mCommentBtn.setVisibility(View.GONE);
			mComment.setVisibility(View.GONE);
		}
	}

}
