/*
 * Builds GET request URLs from name/value pairs and sends them with Apache HttpClient, returning
 * the UTF-8 response body or CONNECTION_ERROR. Each request method builds a fresh client with the
 * static timeouts, runs one attempt, and on network failure calls itself again with the same
 * arguments. The per-instance retry counter is shared by all request methods and limits this to
 * three attempts. When an attempt cannot recover, the event is passed to
 * ConnectionService.pushErrorMsg. Subclasses implement post(), and setHandler/addSubEvent pass one
 * Handler down a chain of linked events.
 */
package tw.dorlenor.com.a78.connection.event;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.tool.BelleRoLog;

public abstract class ConnectionEvent {
	
	/**
	 * Returned by every failure path in place of a body, so callers only learn that a request
	 * failed; the cause goes only to the log.
	 */
	public static final String CONNECTION_ERROR = "Error";
	public static final int SUCCESS = 10001;
	public static final int PLEASE_LOGIN_FIRST = 10003;
	public static final int ERROR = 10004;
	
	/**
	 * Milliseconds, read each time a client is built, so a change applies to every later request
	 * of every event, including retries already under way.
	 */
	public static int ConnectionTimeOut = 5000;
	public static int SocketTimeOut = 5000;
	/**
	 * Attempt limit: retry goes 0→1→2→3 across failed attempts, so a request is tried at most
	 * three times before the error is reported.
	 */
	public static final int RETRY_MAX = 3;
	public static String E402 = "Connection.SocketTimeOut";
	public static String E403 = "Connection.Unknow.Error";
	public static String E404 = "Connection.Error";
	public static String E410 = "ERROR 500";
	public static String SUCCESSFUL = "Connection.successful";
	
	/**
	 * Set by httpPost(List, Context) on first use so that recursive retries, which pass the same
	 * list again, don't append the device fields a second time; it is never cleared, so a later
	 * call on this instance adds no device fields, even to a new list.
	 */
	protected boolean mParamisSet = false;
	/**
	 * Counts failed attempts. Success sets it to 0, and reaching RETRY_MAX blocks any further
	 * request on this instance.
	 */
	private int retry = 0;
	/**
	 * Static, so setting it through any one instance changes it for all events.
	 */
	private static boolean isVerify = false;
	
	protected Handler mHandler;
	/**
	 * Only one linked event is kept; addSubEvent replaces any earlier one.
	 */
	protected ConnectionEvent mSubEvent;
	
	public abstract void post();
	
	public void setVerify(boolean verify){
		isVerify = verify; 
	}
	
	/**
	 * Needed before this event can send again once retry has reached RETRY_MAX, because every
	 * request method checks that first and returns at once.
	 */
	public void resetRetry(){
		retry = 0;
	}
	
	/**
	 * Sends a GET to the given URL exactly as passed; no parameters are added or encoded.
	 */
	public String httpPost(String url) {
		// A new client per attempt; the finally block shuts its connection manager down whichever
		// way the attempt ends.
		HttpClient hc = new DefaultHttpClient();
		HttpParams params = hc.getParams();
		HttpConnectionParams.setConnectionTimeout(params, ConnectionTimeOut);
		HttpConnectionParams.setSoTimeout(params, SocketTimeOut);
		// retry belongs to the instance and is shared by all request methods here. Once it reaches
		// RETRY_MAX every later call on this event reports the error and returns without sending,
		// until resetRetry() (the error dialog's reconnect) starts the count again.
		if (retry == RETRY_MAX) {
			ConnectionService.getInstance().pushErrorMsg(this);
			return CONNECTION_ERROR;
		}
		try {
			HttpGet get = new HttpGet(url);
			BelleRoLog.d("bellero : bellero.http.url = " + url);
			HttpResponse rp = hc.execute(get);
			// Only 200 returns a body. A 500 or any other status is reported at once and not
			// retried, and retry keeps its value.
			if (rp.getStatusLine().getStatusCode() == 200) {
				if (rp != null) {
					final String s = EntityUtils.toString(rp.getEntity(),
							"UTF-8");
					BelleRoLog.d("bellero.http.input= " + s);
					// Clearing the count lets later requests on this event have their full three
					// attempts again.
					retry = 0;
					return s;
				}
			} else if(rp.getStatusLine().getStatusCode() == 500){
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E410);
				return CONNECTION_ERROR;
			}else{
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E404);
				return CONNECTION_ERROR;
			}
		} catch (UnknownHostException e) {
			//hostname 沒找到
			e.printStackTrace();
			// Example: if the host cannot be resolved three times, retry reaches 1 and 2 with
			// recursive retries, and on the third failure it reaches 3 and the error is reported.
			retry++;
			if(retry == RETRY_MAX){
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.d(E404);
				return CONNECTION_ERROR;
			}else{
				// The recursive attempt runs before this attempt's finally, so this client is shut
				// down only after the retry returns.
				return httpPost(url);
			}
		} catch (SocketTimeoutException e) {
			retry++;
			if(retry == RETRY_MAX){
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E402);
				return CONNECTION_ERROR;
			}else{
				return httpPost(url);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			hc.getConnectionManager().shutdown();
		}
		// Reached only from the three catch blocks that return nothing; this attempt's client is
		// already shut down before the retry starts.
		retry++;
		if(retry == RETRY_MAX){
			ConnectionService.getInstance().pushErrorMsg(this);
			BelleRoLog.e(E402);
			return CONNECTION_ERROR;
		}else{
			return httpPost(url);
		}
	}

	/**
	 * 呼叫Paypal get
	 * 
	 * @param nameValuePairs
	 * @param context
	 */
	public String httpPaypalGet(List<NameValuePair> nameValuePairs,
			final Context context) {
		HttpClient hc = new DefaultHttpClient();
		HttpParams params = hc.getParams();
		HttpConnectionParams.setConnectionTimeout(params, ConnectionTimeOut);
		HttpConnectionParams.setSoTimeout(params, SocketTimeOut);
		if (retry == RETRY_MAX) {
			ConnectionService.getInstance().pushErrorMsg(this);
			return CONNECTION_ERROR;
		}
		// With a null list the URL stays empty, and no host is added.
		String url = "";
		try {
			if (nameValuePairs != null)
				url = genPaypalURL(nameValuePairs);
			HttpGet get = new HttpGet(url);
			BelleRoLog.d("bellero : bellero.http.url = " + url);
			HttpResponse rp = hc.execute(get);
			if (rp.getStatusLine().getStatusCode() == 200) {
				if (rp != null) {
					final String s = EntityUtils.toString(rp.getEntity(),
							"UTF-8");
					BelleRoLog.d("bellero.http.input= " + s);
					retry = 0;
					return s;
				}
			} else if (rp.getStatusLine().getStatusCode() == 500) {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E410);
				return CONNECTION_ERROR;
			} else {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E404);
				return CONNECTION_ERROR;
			}
		} catch (UnknownHostException e) {
			//hostname 沒找到
			e.printStackTrace();
			retry++;
			if(retry == RETRY_MAX){
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.d(E404);
				return CONNECTION_ERROR;
			}else{
				return httpPaypalGet(nameValuePairs, context);
			}
		} catch (SocketTimeoutException e) {
			retry++;
			if(retry == RETRY_MAX){
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E402);
				return CONNECTION_ERROR;
			}else{
				return httpPaypalGet(nameValuePairs, context);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			hc.getConnectionManager().shutdown();
		}
		retry++;
		if(retry == RETRY_MAX){
			ConnectionService.getInstance().pushErrorMsg(this);
			BelleRoLog.e(E402);
			return CONNECTION_ERROR;
		}else{
			return httpPaypalGet(nameValuePairs, context);
		}
	}

	/**
	 * 以 genCarURL 組出的網址發出 GET，回應含驗證失敗時重試
	 * 
	 * @param nameValuePairs
	 * @param context
	 */
	public String carHttpPost(List<NameValuePair> nameValuePairs,
			final Context context) {
		HttpClient hc = new DefaultHttpClient();
		HttpParams params = hc.getParams();
		HttpConnectionParams.setConnectionTimeout(params, ConnectionTimeOut);
		HttpConnectionParams.setSoTimeout(params, SocketTimeOut);
		if (retry == RETRY_MAX) {
			ConnectionService.getInstance().pushErrorMsg(this);
			return CONNECTION_ERROR;
		}
		String url = "";
		try {
			if (nameValuePairs != null) {
				// The metrics filled here are not read later, and the cast failing does not stop
				// the URL from being built.
				DisplayMetrics dm = new DisplayMetrics();
				try {
					((Activity) context).getWindowManager()
							.getDefaultDisplay().getMetrics(dm);
				} catch (Exception e) {
					// context 不一定是 Activity，轉型可能失敗
					e.printStackTrace();
				}		
				url = genCarURL(nameValuePairs);
			}
			// genCarURL encodes values, so no space is left in them; this only trims the host.
			url = url.replace(" ", "");
			HttpGet get = new HttpGet(url);
			BelleRoLog.d("bellero : bellero.http.url = " + url);
			HttpResponse rp = hc.execute(get);
			if (rp.getStatusLine().getStatusCode() == 200) {
				if (rp != null) {
					final String s = EntityUtils.toString(rp.getEntity(),
							"UTF-8");
					BelleRoLog.d("bellero.http.input= " + s);
					// A 200 body that contains this text counts as a failed attempt and uses the
					// same counter as network errors, so after the third such body the error is
					// reported.
					if (s.contains("驗證失敗")) {
						retry++;
						if(retry == RETRY_MAX){
							ConnectionService.getInstance().pushErrorMsg(this);
							BelleRoLog.e(E402);
							return CONNECTION_ERROR;
						}else{
							return carHttpPost(nameValuePairs, context);
						}
					}
					// Only a body without the failure text clears the count and is returned.
					retry = 0;
					return s;
				}
			} else if (rp.getStatusLine().getStatusCode() == 500) {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E410);
				return CONNECTION_ERROR;
			} else{
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E404);
				return CONNECTION_ERROR;
			}
		} catch (UnknownHostException e) {
			//hostname 沒找到
			e.printStackTrace();
			retry++;
			if(retry == RETRY_MAX){
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.d(E404);
				return CONNECTION_ERROR;
			}else{
				return carHttpPost(nameValuePairs, context);
			}
		} catch (SocketTimeoutException e) {
			retry++;
			if(retry == RETRY_MAX){
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E402);
				return CONNECTION_ERROR;
			}else{
				return carHttpPost(nameValuePairs, context);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			hc.getConnectionManager().shutdown();
		}
		retry++;
		if(retry == RETRY_MAX){
			ConnectionService.getInstance().pushErrorMsg(this);
			BelleRoLog.e(E402);
			return CONNECTION_ERROR;
		}else{
			return carHttpPost(nameValuePairs, context);
		}
	
	}

	public String httpPost(List<NameValuePair> nameValuePairs,
			final Context context) {
		HttpClient hc = new DefaultHttpClient();
		HttpParams params = hc.getParams();
		HttpConnectionParams.setConnectionTimeout(params, ConnectionTimeOut);
		HttpConnectionParams.setSoTimeout(params, SocketTimeOut);
		if (retry == RETRY_MAX) {
			ConnectionService.getInstance().pushErrorMsg(this);
			return CONNECTION_ERROR;
		}
		try {
			// The device fields are appended to the caller's own list, so that list is changed for
			// the caller as well.
			if (nameValuePairs != null && mParamisSet == false) {
				mParamisSet = true;
				DisplayMetrics dm = new DisplayMetrics();
				try {
					((Activity) context).getWindowManager()
							.getDefaultDisplay().getMetrics(dm);	
					
					nameValuePairs.add(new BasicNameValuePair("auth_id", Utility
							.getAPIKey()));
					nameValuePairs.add(new BasicNameValuePair("mobile_type",
							"android"));
					nameValuePairs
							.add(new BasicNameValuePair("mobile_imei", Utility
									.getIMEI(context)));
					nameValuePairs.add(new BasicNameValuePair("mobile_width",
							Integer.toString(dm.widthPixels)));
					nameValuePairs.add(new BasicNameValuePair("mobile_height",
							Integer.toString(dm.heightPixels)));

				} catch (Exception e) {
					// context 不一定是 Activity，轉型失敗時改用預設尺寸
					e.printStackTrace();
					nameValuePairs.add(new BasicNameValuePair("auth_id", Utility
							.getAPIKey()));
					nameValuePairs.add(new BasicNameValuePair("mobile_type",
							"android"));
					nameValuePairs
							.add(new BasicNameValuePair("mobile_imei", Utility
									.getIMEI(context)));
					nameValuePairs.add(new BasicNameValuePair("mobile_width",
							"480"));
					nameValuePairs.add(new BasicNameValuePair("mobile_height",
							"800"));
				}
			}
			// With a null list, genURL's loop throws and is caught, so the URL becomes the host
			// followed by "?" alone.
			String url = genURL(nameValuePairs);
			HttpGet get = new HttpGet(url);
			BelleRoLog.d("bellero : bellero.http.url = " + url);
			HttpResponse rp = hc.execute(get);
			if (rp.getStatusLine().getStatusCode() == 200) {
				if (rp != null) {
					final String s = EntityUtils.toString(rp.getEntity(),
							"UTF-8");
					BelleRoLog.d("bellero.http.input= " + s);
					retry = 0;
					return s;
				}
			} else if(rp.getStatusLine().getStatusCode() == 500){
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E410);
				return CONNECTION_ERROR;
			} else{
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E404);
				return CONNECTION_ERROR;
			}
		} catch (UnknownHostException e) {
			//hostname 沒找到
			e.printStackTrace();
			retry++;
			if(retry == RETRY_MAX){
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.d(E404);
				return CONNECTION_ERROR;
			}else{
				// Retries pass the list that already holds the device fields; mParamisSet stops
				// them being added twice.
				return httpPost(nameValuePairs, context);
			}
		} catch (SocketTimeoutException e) {
			retry++;
			if(retry == RETRY_MAX){
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E402);
				return CONNECTION_ERROR;
			}else{
				return httpPost(nameValuePairs, context);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			hc.getConnectionManager().shutdown();
		}
		retry++;
		if(retry == RETRY_MAX){
			ConnectionService.getInstance().pushErrorMsg(this);
			BelleRoLog.e(E402);
			return CONNECTION_ERROR;
		}else{
			return httpPost(nameValuePairs, context);
		}
	
	}

	
	/**
	 * Passes the handler down recursively, so every event in the chain ends up with the same
	 * Handler.
	 */
	public void setHandler(Handler handler){
		this.mHandler = handler;
		if(mSubEvent !=null){
			mSubEvent.setHandler(mHandler);
		}
	}
	
	/**
	 * Gives the new sub-event the current handler at once if there is one, so setHandler and
	 * addSubEvent may be called in either order.
	 */
	public void addSubEvent(ConnectionEvent event){
		this.mSubEvent = event;
		if(mHandler != null){
			mSubEvent.setHandler(mHandler);
		}
	}
	
	
	/**
	 * 組出 API 網址，HouseQueryEvent 以外的參數值皆做 URL 編碼
	 */
	public final String genURL(List<NameValuePair> nameValuePairs) {
		StringBuilder url = new StringBuilder();
		try {
			url.append("?");
			// Example: [("a","x y"),("b",null)] becomes "?a=x+y&b=". Names are never encoded, and
			// an empty list gives just "?".
			for (int i = 0; i < nameValuePairs.size(); i++) {
				String fieldName = nameValuePairs.get(i).getName();
				String fieldValue = nameValuePairs.get(i).getValue();
				url.append(fieldName);
				url.append("=");
				// HouseQueryEvent values go in as they are, and a null value appears as the text
				// "null"; every other event encodes values and turns null into "".
				if(this instanceof HouseQueryEvent){
					url.append(fieldValue);
				}else{
					url.append(URLEncoder.encode(fieldValue == null ? "" : fieldValue, "utf-8"));
				}
				
				if (i != nameValuePairs.size() - 1) {
					url.append("&");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String encodedUrl;
		// VerifyEvent and GetVerifyDataEvent go to the verify host; every other event goes to the
		// API host.
		if (this instanceof VerifyEvent || this instanceof GetVerifyDataEvent) {
			encodedUrl = Utility.getVerifyHost() + url.toString();
		} else {
			encodedUrl = Utility.getAPIHost() + url.toString();
		}
		
		return encodedUrl;
	}

	/**
	 * Same query format as genURL, but values are always encoded, whatever the event's type.
	 */
	public final String genCarURL(List<NameValuePair> nameValuePairs) {
		StringBuilder url = new StringBuilder();
		try {
			url.append("?");
			for (int i = 0; i < nameValuePairs.size(); i++) {
				String fieldName = nameValuePairs.get(i).getName();
				String fieldValue = nameValuePairs.get(i).getValue();
				url.append(fieldName);
				url.append("=");
				// Values are URL-encoded as UTF-8, as genURL does, so typed text arrives intact.
				url.append(URLEncoder.encode(fieldValue == null ? "" : fieldValue, "utf-8"));
				if (i != nameValuePairs.size() - 1) {
					url.append("&");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String encodedUrl;
		if (this instanceof VerifyEvent || this instanceof GetVerifyDataEvent) {
			encodedUrl = Utility.getVerifyHost() + url.toString();
		} else {
			// The car API host takes the place of genURL's API host; verify events still use the
			// verify host.
			encodedUrl = Utility.getCarAPIHost() + url.toString();
		}

		return encodedUrl;
	}
	
	public final String genPaypalURL(List<NameValuePair> nameValuePairs) {
		StringBuilder url = new StringBuilder();
		try {
			url.append("?");
			for (int i = 0; i < nameValuePairs.size(); i++) {
				String fieldName = nameValuePairs.get(i).getName();
				String fieldValue = nameValuePairs.get(i).getValue();
				url.append(fieldName);
				url.append("=");
				// Values go in raw and are not encoded; a null value is appended as "null", so
				// [("k",null)] gives "?k=null".
				url.append(fieldValue);
				if (i != nameValuePairs.size() - 1) {
					url.append("&");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every event uses the Paypal host here, with no check of the event's type.
		String encodedUrl = Utility.getPaypalHost() + url.toString();

		return encodedUrl;
	}
	
}
