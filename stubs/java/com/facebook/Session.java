// Stand-in for the Facebook Android SDK 3.x class com.facebook.Session.
// There is no sign-in service: a session opens only when a test calls openActiveSessionForUser
// with the user it names. Until then getActiveSession() is null, or a session that is waiting
// (CREATED) or closed.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;

import com.facebook.model.GraphUser;

public class Session {

	private static Session sActiveSession;

	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private SessionState mState = SessionState.CREATED;
	private GraphUser mUser;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private Session() {
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	/**
	 * Reuses the active session unless it is missing or closed, adds the callback to it, and
	 * calls the callback at once if the session is open. Otherwise the session waits, since no
	 * sign-in screen exists: the callback hears of it only if a test opens it.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			List<String> permissions, StatusCallback callback) {
		Session session = sActiveSession;
		if (session == null || session.isClosed()) {
			session = new Session();
			sActiveSession = session;
		}
		if (callback != null) {
			session.addCallback(callback);
			if (session.isOpened()) {
				callback.call(session, session.mState, null);
			}
		}
		return session;
	}

	/**
	 * For tests: signs the given user in. The active session is opened (a new one if it is
	 * missing or closed) and its callbacks are called with OPENED.
	 */
	public static Session openActiveSessionForUser(GraphUser user) {
		Session session = sActiveSession;
		if (session == null || session.isClosed()) {
			session = new Session();
			sActiveSession = session;
		}
		session.mUser = user;
		session.setState(SessionState.OPENED);
		return session;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED;
	}

	public boolean isClosed() {
		return mState == SessionState.CLOSED;
	}

	public void closeAndClearTokenInformation() {
		mUser = null;
		setState(SessionState.CLOSED);
	}

	public void addCallback(StatusCallback callback) {
		if (!mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	/** The signed-in user, or null; what a /me request answers. */
	GraphUser getUser() {
		return mUser;
	}

	private void setState(SessionState state) {
		mState = state;
		for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
			callback.call(this, state, null);
		}
	}
}
