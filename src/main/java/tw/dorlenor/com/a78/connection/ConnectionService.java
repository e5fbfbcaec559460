package tw.dorlenor.com.a78.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionPostEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionTicketPostEvent;

/**
 * Runs connection events on a shared pool of at most MAX_CONNECTION worker threads, and shows a
 * reconnect dialog on the activity given to setErrorMsg when a request gives up.
 */
public class ConnectionService {
	private static final int MAX_CONNECTION = 5;
	private Executor mConnectionPool;
	private static ConnectionService mConnectionService;
	Activity mActivity;

	public ConnectionService() {
		mConnectionPool = Executors.newFixedThreadPool(MAX_CONNECTION);
		mConnectionService = this;
	}

	public static synchronized ConnectionService getInstance() {
		if (mConnectionService == null) {
			new ConnectionService();
		}
		return mConnectionService;
	}

	public void addAction(final ConnectionEvent event) {
		mConnectionPool.execute(new Runnable() {
			public void run() {
				event.post();
			}
		});
	}

	public void addAction(final ConnectionTicketPostEvent event) {
		mConnectionPool.execute(new Runnable() {
			public void run() {
				event.post();
			}
		});
	}

	/** The SOAP card trades; they report their own failures to their handler. */
	public void addAction(final ConnectionPostEvent event) {
		mConnectionPool.execute(new Runnable() {
			public void run() {
				event.post();
			}
		});
	}

	public void setErrorMsg(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Reconnect queues the same event again, with a fresh count of tries.
	 */
	public void pushErrorMsg(final ConnectionEvent event) {
		showErrorDialog(new Runnable() {
			public void run() {
				event.resetRetry();
				addAction(event);
			}
		});
	}

	public void pushErrorMsg(final ConnectionTicketPostEvent event) {
		showErrorDialog(new Runnable() {
			public void run() {
				event.resetRetry();
				addAction(event);
			}
		});
	}

	/**
	 * Does nothing until setErrorMsg has supplied an activity. The dialog is built and shown on
	 * that activity's UI thread.
	 */
	private void showErrorDialog(final Runnable reconnect) {
		final Activity activity = mActivity;
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.dialog_title))
						.setMessage(activity.getString(R.string.dialog_connect_err))
						.setPositiveButton(activity.getString(R.string.dialog_reconnect),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										reconnect.run();
									}
								})
						.setNegativeButton(activity.getString(R.string.dialog_cancel), null)
						.show();
			}
		});
	}
}
