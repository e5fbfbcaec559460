// Stand-in for the Facebook Android SDK 3.x class com.facebook.Request.
// No request leaves the process: a /me request answers, on the main thread, with the user a
// test signed in on the session (see Session.openActiveSessionForUser), or null.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	private final Session mSession;
	private final GraphUserCallback mCallback;

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request(Session session, GraphUserCallback callback) {
		mSession = session;
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public static void executeBatchAsync(Request... requests) {
		Handler handler = new Handler(Looper.getMainLooper());
		for (final Request request : requests) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					request.deliver();
				}
			});
		}
	}

	private void deliver() {
		if (mCallback == null) {
			return;
		}
		GraphUser user = null;
		if (mSession != null && mSession.isOpened()) {
			user = mSession.getUser();
		}
		mCallback.onCompleted(user, new Response());
	}
}
