/*
 * Runs connection events on a fixed pool of worker threads and, when an event gives up, shows a
 * dialog on a registered activity that lets the user send the same event again. Events enter the
 * pool through addAction. ConnectionEvent.httpPost calls pushErrorMsg on failure, and the dialog's
 * reconnect button passes the event back to addAction. An activity must be registered with
 * setErrorMsg first, or failures show nothing.
 */
package com.bellero.couponmodule.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bellero.couponmodule.R;
import com.bellero.couponmodule.connection.event.ConnectionEvent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ConnectionService {
	/**
	 * At most five events run at the same time; any further ones wait in the pool's queue.
	 */
	private static final int MAX_CONNECTION = 5;
	private Executor mConnectionPool;
	private static ConnectionService mConnectionService;
	Activity mActivity;

	public ConnectionService() {
		mConnectionPool = Executors.newFixedThreadPool(MAX_CONNECTION);
		// The constructor publishes itself, so getInstance only has to call new and then read the
		// static field; any later constructor call replaces the shared instance.
		mConnectionService = this;
	}

	public static ConnectionService getInstance() {
		if (mConnectionService == null) {
			new ConnectionService();
		}
		return mConnectionService;
	}

	public void addAction(final ConnectionEvent event) {
		mConnectionPool.execute(new Thread(new Runnable() {
			public void run() {
				event.post();
			}
		}));
	}

	public void setErrorMsg(Activity activity) {
		mActivity = activity;
	}

	public void pushErrorMsg(final ConnectionEvent event) {
		// With no activity registered, the failure passes silently and the event is not queued
		// again.
		if (mActivity != null) {
			// Dialogs must be built on the UI thread, but this method is called from a pool thread
			// inside httpPost.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					// 加入dialog選項是否要重新連線
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							mActivity);

					alertDialog
							.setTitle(
									mActivity.getResources().getString(
											R.string.dialog_title))
							.setMessage(
									mActivity
											.getResources()
											.getString(
													R.string.dialog_connect_err))
							.setPositiveButton(
									mActivity
											.getResources()
											.getString(
													R.string.dialog_reconnect),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Queues the same event object again, so its parameter
											// list is reused; mParamisSet is already true, so the
											// device fields are not appended a second time.
											getInstance().addAction(event);
										}
									})
							.setNegativeButton(
									mActivity.getResources().getString(
											R.string.dialog_cancel),
									new DialogInterface.OnClickListener() {
										// Cancel only closes the dialog; the event is dropped.
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			});
		}
	}
}
