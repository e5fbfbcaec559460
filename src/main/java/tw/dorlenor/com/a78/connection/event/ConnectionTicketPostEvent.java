/*
 * Sends form-encoded HTTP POSTs with Apache HttpClient to an API URL built from query pairs, and
 * retries connection failures by recursion. On the first use it appends auth and device pairs to
 * the query list. On final failure it pushes this event to ConnectionPostService's error list and
 * returns CONNECTION_ERROR. Subclasses implement post() and may chain one sub-event; the Handler
 * is passed along that chain. genURL and genPaypalURL build query strings for two hosts, and only
 * genURL encodes the values.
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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import tw.dorlenor.com.a78.connection.ConnectionPostService;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.tool.BelleRoLog;

public abstract class ConnectionTicketPostEvent
{
	protected Handler mHandler;
	public static int ConnectionTimeOut = 5000;
	public static int SocketTimeOut = 5000;
	public static String E402 = "Connection.SocketTimeOut";
	public static String E403 = "Connection.Unknow.Error";
	public static String E404 = "Connection.Error";
	public static String E410 = "ERROR 500";
	public static String SUCCESSFUL = "Connection.successful";
	private int retry = 0;
	/**
	 * Set once the auth and device pairs have been appended, so retries and reuse of this instance
	 * don't append them again.
	 */
	protected boolean mParamisSet = false;

	public static final int SUCCESS = 10001;
	public static final int PLEASE_LOGIN_FIRST = 10003;
	public static final int ERROR = 10004;

	public static final int RETRY_MAX = 3;
	public static final String CONNECTION_ERROR = "Error";

	public abstract void post();

	/**
	 * setHandler and addSubEvent each pass the handler to the sub-event, so it arrives whichever
	 * is called first; the sub-event's own setHandler carries it further down the chain.
	 */
	public void setHandler(Handler handler)
	{
		this.mHandler = handler;
		if (mSubEvent != null)
		{
			mSubEvent.setHandler(mHandler);
		}
	}

	protected ConnectionTicketPostEvent mSubEvent;

	public void addSubEvent(ConnectionTicketPostEvent subEvent)
	{
		this.mSubEvent = subEvent;
		if (mHandler != null)
		{
			mSubEvent.setHandler(mHandler);
		}
	}

	/**
	 * Besides this method, only a 200 reply sets the count to zero; an instance left at RETRY_MAX
	 * fails at once on its next httpPost until this is called.
	 */
	public void resetRetry()
	{
		retry = 0;
	}

	/**
	 * POSTs nameValuePairs, form-encoded in UTF-8, to the URL built from urlValuePairs, and
	 * returns the reply body or CONNECTION_ERROR. Each attempt creates its own client and shuts it
	 * down before returning.
	 */
	public String httpPost(List<NameValuePair> urlValuePairs, List<NameValuePair> nameValuePairs, Context ctx)
	{
		HttpClient client = new DefaultHttpClient();

		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, ConnectionTimeOut);
		HttpConnectionParams.setSoTimeout(params, SocketTimeOut);

		String returnStr = E403;

		// This check comes before any attempt, so an instance already at RETRY_MAX reports the
		// error without sending.
		if (retry == RETRY_MAX)
		{
			ConnectionPostService.getInstance().pushErrorMsg(this);
			returnStr = CONNECTION_ERROR;
			client.getConnectionManager().shutdown();
			return returnStr;
		}
		try
		{
			// Appends the pairs to the caller's list. A ctx that is not an Activity, or a failed
			// metrics read, lands in the catch, which appends the same pairs with 480 by 800 as
			// the screen size.
			if (urlValuePairs != null && !mParamisSet)
			{
				mParamisSet = true;
				DisplayMetrics dm = new DisplayMetrics();
				try
				{
					((Activity) ctx).getWindowManager().getDefaultDisplay()
							.getMetrics(dm);

					urlValuePairs.add(new BasicNameValuePair("auth_id",
							Utility.getAPIKey()));
					urlValuePairs.add(new BasicNameValuePair("mobile_type",
							"android"));
					urlValuePairs.add(new BasicNameValuePair("mobile_imei",
							Utility.getIMEI(ctx)));
					urlValuePairs.add(new BasicNameValuePair("mobile_width",
							Integer.toString(dm.widthPixels)));
					urlValuePairs.add(new BasicNameValuePair("mobile_height",
							Integer.toString(dm.heightPixels)));
				} catch (Exception e)
				{
					e.printStackTrace();
					urlValuePairs.add(new BasicNameValuePair("auth_id",
							Utility.getAPIKey()));
					urlValuePairs.add(new BasicNameValuePair("mobile_type",
							"android"));
					urlValuePairs.add(new BasicNameValuePair("mobile_imei",
							Utility.getIMEI(ctx)));
					urlValuePairs.add(new BasicNameValuePair("mobile_width",
							"480"));
					urlValuePairs.add(new BasicNameValuePair("mobile_height",
							"800"));
				}

			}

			String url = this.genURL(urlValuePairs);
			HttpPost post = new HttpPost(url);
			BelleRoLog.d("bellero : bellero.http.url = " + url);
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse rp = client.execute(post);
			// A 200 reply clears the retry count. Other statuses are not retried: 500 and other
			// codes both push the error and differ only in the log line.
			if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				if (rp != null)
				{
					returnStr = EntityUtils.toString(rp.getEntity(), "UTF-8");
					BelleRoLog.d("bellero.http.input= " + returnStr);
					retry = 0;
				}
			} else
			{
				if (rp.getStatusLine().getStatusCode() == 500)
				{
					ConnectionPostService.getInstance().pushErrorMsg(this);
					returnStr = CONNECTION_ERROR;
					BelleRoLog.e(E410);
				}
				else
				{
					ConnectionPostService.getInstance().pushErrorMsg(this);
					returnStr = CONNECTION_ERROR;
					BelleRoLog.e(E404);
				}
			}
			return returnStr;
			
		} catch (UnknownHostException e)
		{
			// Unknown host and socket timeout retry by recursion. Starting at 0, three timeouts in
			// a row raise the count to 1, 2 and 3; the third pushes the error, so at most three
			// requests go out.
			e.printStackTrace();
			retry++;
			if (retry == RETRY_MAX)
			{
				ConnectionPostService.getInstance().pushErrorMsg(this);
				returnStr = CONNECTION_ERROR;
				BelleRoLog.d(E404);
			} else
			{

				returnStr = httpPost(urlValuePairs, nameValuePairs, ctx);
			}
			return returnStr;
		} catch (SocketTimeoutException e)
		{
			retry++;
			if (retry == RETRY_MAX)
			{
				ConnectionPostService.getInstance().pushErrorMsg(this);
				returnStr = CONNECTION_ERROR;
				BelleRoLog.e(E402);
			} else
			{

				returnStr = httpPost(urlValuePairs, nameValuePairs, ctx);
			}
			return returnStr;
			
		} catch (UnsupportedEncodingException e)
		{
			// Encoding, protocol and other I/O failures leave the try after the client is shut
			// down, and are retried by the code after finally.
			e.printStackTrace();
		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			client.getConnectionManager().shutdown();
		}

		// any other failure counts as one attempt and retries
		retry++;
		if (retry == RETRY_MAX)
		{
			ConnectionPostService.getInstance().pushErrorMsg(this);
			returnStr = CONNECTION_ERROR;
			BelleRoLog.e(E402);
		} else
		{

			returnStr = httpPost(urlValuePairs, nameValuePairs, ctx);
		}

		return returnStr;
	}

	/**
	 * Builds the API host plus "?" and name=value pairs joined by "&". Values are URL-encoded in
	 * UTF-8, null values are sent as empty, and names are used as given. For example, ("order","a
	 * b") and ("aid",null) give host + "?order=a+b&aid=". An empty list gives host + "?".
	 */
	public final String genURL(List<NameValuePair> nameValuePairs)
	{
		StringBuilder url = new StringBuilder();
		try
		{
			String fieldName;
			String fieldValue;
			url.append("?");
			for (int i = 0; i < nameValuePairs.size(); i++)
			{
				fieldName = nameValuePairs.get(i).getName();
				fieldValue = nameValuePairs.get(i).getValue();
				url.append(fieldName);
				url.append("=");

				url.append(URLEncoder.encode(fieldValue == null ? "" : fieldValue, "utf-8"));
				if (i != nameValuePairs.size() - 1)
				{
					url.append("&");
				}

			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return Utility.getAPIHost() + url.toString();
	}

	/**
	 * Same layout on the PayPal host, but values are appended without encoding, so a null value
	 * becomes the text "null".
	 */
	public final String genPaypalURL(List<NameValuePair> nameValuePairs)
	{
		StringBuilder url = new StringBuilder();
		try
		{
			String fieldName;
			String fieldValue;
			url.append("?");
			for (int i = 0; i < nameValuePairs.size(); i++)
			{
				fieldName = nameValuePairs.get(i).getName();
				fieldValue = nameValuePairs.get(i).getValue();
				url.append(fieldName);
				url.append("=");
				url.append(fieldValue);
				if (i != nameValuePairs.size() - 1)
				{
					url.append("&");
				}
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return Utility.getPaypalHost() + url.toString();
	}

}
