/*
 * Base for a server request: subclasses fill nameValuePairs, and post sends them through httpPost.
 * httpPost appends the device fields once, turns the list into a GET query with genURL, runs it
 * with fixed timeouts, and returns either the UTF-8 body or the CONNECTION_ERROR string. Network
 * failures call httpPost again until this event's retry count reaches RETRY_MAX. Every path that
 * returns CONNECTION_ERROR first hands the event to ConnectionService.pushErrorMsg. setHandler and
 * addSubEvent keep a chained event on the same handler, whichever of them is called first.
 */
package com.bellero.couponmodule.connection.event;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.bellero.couponmodule.connection.ConnectionService;
import com.bellero.couponmodule.tool.Utility;
import com.bellero.couponmodule.tool.BelleRoLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public abstract class ConnectionEvent {
	protected Context mContext;
	protected List<NameValuePair> nameValuePairs;
	protected ConnectionEvent mSubEvent;
	protected Handler mHandler;
	/**
	 * Keeps a retried or resent event from appending the device fields a second time.
	 */
	protected boolean mParamisSet = false;
	/**
	 * Counts failed attempts of this event object across recursive httpPost calls.
	 */
	private int retry = 0;
	/**
	 * Timeouts in milliseconds, so 5 * 1000 is five seconds. They are read on each httpPost call
	 * and are static, so changing them affects every event.
	 */
	public static int ConnectionTimeOut = 5 * 1000;
	public static int SocketTimeOut = 5 * 1000;
	public abstract void post();

	// Handler return what
	public static final int SUCCESS = 10001;
	public static final int PLEASE_LOGIN_FIRST = 10003;
	public static final int ERROR = 10004;

	/**
	 * A first timeout makes retry 1 and recurses, a second makes it 2 and recurses, and a third
	 * makes it 3 and returns CONNECTION_ERROR: three requests in total.
	 */
	public static final int RETRY_MAX = 3;

	// error MSG
	public static final String CONNECTION_ERROR = "Error";
	/**
	 * httpPost writes E402, E404 and E410 to BelleRoLog only; callers never receive them.
	 */
	public static String E402 = "Connection.SocketTimeOut";
	public static String E403 = "Connection.Unknow.Error";
	public static String E404 = "Connection.Error";
	public static String E410 = "ERROR 500";
	public static String SUCCESSFUL = "Connection.successful";

	/**
	 * Gives post a list to work with; each subclass here replaces it in its own constructor.
	 */
	public ConnectionEvent() {
		nameValuePairs = new ArrayList<NameValuePair>();
	}

	public String httpPost(List<NameValuePair> nameValuePairs, Context context) {
		HttpClient hc = new DefaultHttpClient();

		HttpParams params = hc.getParams();
		HttpConnectionParams.setConnectionTimeout(params, ConnectionTimeOut);
		HttpConnectionParams.setSoTimeout(params, SocketTimeOut);
		// Once retry has reached RETRY_MAX, every later call fails at once without a network
		// request.
		if (this.retry == ConnectionEvent.RETRY_MAX) {
			ConnectionService.getInstance().pushErrorMsg(this);
			return CONNECTION_ERROR;

		}

		// The fields are appended to the list passed in, which in post is the event's own list, so
		// they follow the subclass parameters.
		if (nameValuePairs != null && !mParamisSet) {
			mParamisSet = true;
			// get the 'mobile_width' & 'mobile_height'
			DisplayMetrics dm = new DisplayMetrics();
			// The cast requires context to be an Activity; any other Context, or any exception
			// while reading the display, moves to the catch branch.
			try {
				((Activity) context).getWindowManager().getDefaultDisplay()
						.getMetrics(dm);

				nameValuePairs.add(new BasicNameValuePair("auth_id", Utility
						.getAPIKey()));
				nameValuePairs.add(new BasicNameValuePair("mobile_type",
						"android"));
				nameValuePairs.add(new BasicNameValuePair("mobile_imei", Utility
						.getIMEI(context)));
				nameValuePairs.add(new BasicNameValuePair("mobile_width",
						Integer.toString(dm.widthPixels)));
				nameValuePairs.add(new BasicNameValuePair("mobile_height",
						Integer.toString(dm.heightPixels)));
			} catch (Exception e) {
				e.printStackTrace();
				// Sends the same fields as the try branch, with a fixed size of 480 by 800 in
				// place of the measured one.
				nameValuePairs.add(new BasicNameValuePair("auth_id", Utility
						.getAPIKey()));
				nameValuePairs.add(new BasicNameValuePair("mobile_type",
						"android"));
				nameValuePairs.add(new BasicNameValuePair("mobile_imei", Utility
						.getIMEI(context)));
				nameValuePairs.add(new BasicNameValuePair("mobile_width",
						"480"));
				nameValuePairs.add(new BasicNameValuePair("mobile_height",
						"800"));
			}
		}

		String url = genURL(nameValuePairs);

		try {
			HttpGet get = new HttpGet(url.toString());

			// the full URL carries auth_id and the IMEI, so only the host is logged
			BelleRoLog.d("bellero : bellero.http.url = " + Utility.getAPIHost());

			// Blocks this worker thread for up to the connection and socket timeouts.
			HttpResponse rp = hc.execute(get);

			// Only status 200 returns the body. Status 500 and any other status fail at once
			// without using a retry.
			if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				if (rp != null) {
					String input = EntityUtils.toString(rp.getEntity(), "UTF-8");

					BelleRoLog.d("bellero.http.input= " + input);
					return input;
				}
			} else if (rp.getStatusLine().getStatusCode() == 500) {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(ConnectionEvent.E410);
				return CONNECTION_ERROR;
			} else {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(ConnectionEvent.E404);
				return CONNECTION_ERROR;
			}

		} catch (UnknownHostException e) {
			// Unknown host and socket timeout each use one attempt and retry by recursion with the
			// same list.
			e.printStackTrace();
			this.retry++;
			if (this.retry == ConnectionEvent.RETRY_MAX) {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.d(ConnectionEvent.E404);
				return CONNECTION_ERROR;
			} else
				return httpPost(nameValuePairs, context);

		} catch (SocketTimeoutException e) {
			this.retry++;
			if (this.retry == ConnectionEvent.RETRY_MAX) {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(ConnectionEvent.E402);
				return CONNECTION_ERROR;
			} else
				return httpPost(nameValuePairs, context);
		} catch (UnsupportedEncodingException e) {
			// Encoding, protocol and other I/O errors fall through to the shared retry step below
			// the finally block.
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// A return value is computed before finally runs, so a recursive retry inside a catch
			// finishes before this attempt's client is shut down.
			hc.getConnectionManager().shutdown();
		}

		// Same counting as the catch branches, but reached for the remaining exceptions; E402 is
		// logged when attempts run out.
		this.retry++;
		if (this.retry == ConnectionEvent.RETRY_MAX) {
			ConnectionService.getInstance().pushErrorMsg(this);
			BelleRoLog.e(ConnectionEvent.E402);
			return CONNECTION_ERROR;
		} else
			return httpPost(nameValuePairs, context);
	}

	/**
	 * Passes the handler down the chain so chained events report to the same handler.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;

		if (mSubEvent != null)
			mSubEvent.setHandler(mHandler);
	}

	/**
	 * Holds one sub-event, so a second call replaces the first. If a handler is already set it is
	 * copied now; otherwise a later setHandler passes it on.
	 */
	public void addSubEvent(ConnectionEvent event) {
		mSubEvent = event;

		if (mHandler != null)
			mSubEvent.setHandler(mHandler);
	}

	final public String genURL(List<NameValuePair> nameValuePairs) {
		StringBuilder url = new StringBuilder();
		try {

			// Keys are appended as they are; values are percent-encoded as UTF-8, with null sent
			// as empty. For example, [order=get_time, fb_id=null] gives host +
			// "?order=get_time&fb_id=".
			url.append("?");

			for (int i = 0; i < nameValuePairs.size(); i++) {
				String fieldName = nameValuePairs.get(i).getName();
				String fieldValue = nameValuePairs.get(i).getValue();

				url.append(fieldName);
				url.append("=");
				url.append(URLEncoder.encode(fieldValue == null ? "" : fieldValue, "utf-8"));
				// No trailing "&" is added, and an empty list yields just "?" after the host.
				if (i != nameValuePairs.size() - 1)
					url.append("&");
			}
		} catch (Exception e) {
			// After an exception, the query built up to that point is still appended to the host.
			e.printStackTrace();
		}

		String encodedUrl = Utility.getAPIHost() + url.toString();

		return encodedUrl;
	}
}
