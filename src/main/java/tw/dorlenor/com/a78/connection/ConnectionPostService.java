package tw.dorlenor.com.a78.connection;

import tw.dorlenor.com.a78.connection.event.ConnectionTicketPostEvent;

/**
 * Reports the form POST events' failures with ConnectionService's error dialog, on the activity
 * given to ConnectionService.setErrorMsg.
 */
public class ConnectionPostService {
	private static ConnectionPostService mConnectionPostService;

	public static synchronized ConnectionPostService getInstance() {
		if (mConnectionPostService == null) {
			mConnectionPostService = new ConnectionPostService();
		}
		return mConnectionPostService;
	}

	/** Runs the form POST event on ConnectionService's pool. */
	public void addAction(ConnectionTicketPostEvent event) {
		ConnectionService.getInstance().addAction(event);
	}

	public void pushErrorMsg(ConnectionTicketPostEvent event) {
		ConnectionService.getInstance().pushErrorMsg(event);
	}
}
