/*
 * Uploads one file as a hand-built multipart/form-data POST to the host from LCRMSession. The
 * caller's name-value pairs become text parts, followed by the file under the part name pic.
 * Subclasses supply post and call startUpload, and progress, failure and completion go to
 * mCallback. startUpload returns true only when the server answers 200 with message OK and sends
 * at least one line of body.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;
import com.bellero.lcrm.tool.UploadCallback;
import com.bellero.lcrm.tool.Utility;
import com.bellero.lcrm.tool.BelleRoLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public abstract class UploadEvent
{

	public static final String CONNECTION_ERROR = "Error";
	public static final String MSG_ERROR_FILE_OVER_LIMITER = "MSG_ERROR_FILE_OVER_LIMITER";
	public static final String MSG_ERROR_UPDATE = "MSG_ERROR_UPDATE";
	public static final String MSG_FILE_UPDATEING = "MSG_FILE_UPDATEING";
	public static final String MSG_FILE_UPDATE_FINISH = "MSG_FILE_UPDATE_FINISH";
	/**
	 * Size cap in bytes, 1024 * 1024: a file of exactly 1048576 bytes passes and one of 1048577
	 * bytes is refused.
	 */
	public static final int FILE_OVER_LIMITER = 1048576;	/* 上限1MB */
	/**
	 * Both timeouts are in milliseconds, so 15 seconds each; they are static and not final, so a
	 * change affects every later upload.
	 */
	public static int ConnectionTimeOut = 15000;
	public static int SocketTimeOut = 15000;
	public static final int SUCCESS = 10001;
	public static final int PLEASE_LOGIN_FIRST = 10003;
	public static final int ERROR = 10004;
	public final static int RETRY_MAX = 3;
	public static String E402 = "Connection.SocketTimeOut";
	public static String E403 = "Connection.Unknow.Error";
	public static String E404 = "Connection.Error";
	public static String E410 = "ERROR 500";
	public static String SUCCESSFUL = "Connection.successful";

	private static String srcPath;
	/**
	 * Makes auth_id get appended only on the first startUpload of this instance, so a second call
	 * with the same list does not add it twice.
	 */
	private boolean mIsSetAuth = false;
	protected String savePath;
	protected UploadCallback mCallback;

	public abstract void post();

	/**
	 * Returns false with no callbacks if nameValuePairs is null. Otherwise onFinish runs exactly
	 * once per call, with the server's response message, or null if none was read.
	 */
	public boolean startUpload(Context context, List<NameValuePair> nameValuePairs,
			File outputfile, String fileName)
	{
		boolean result_boolean = false;
		if(nameValuePairs != null)
		{
			String url = LCRMSession.getAPTHost();
			HttpPost post = new HttpPost(url);
			String result = null;
			BelleRoLog.d("bellero : bellero.http.url = " + url);

			if(!mIsSetAuth)
			{
				// This adds to the caller's list, and the multipart parts below are built from
				// that list, so auth_id is sent as a form field.
				nameValuePairs.add(new BasicNameValuePair("auth_id", Utility.getAPIKey()));
				mIsSetAuth = true;
			}

			for(NameValuePair pair : nameValuePairs)
			{
				BelleRoLog.d("bellero : NameValuePair name " + pair.getName());
			}

			try
			{
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			}
			catch(UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			}
			srcPath = outputfile.getAbsolutePath();
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "******";
			HttpURLConnection httpURLConnection = null;
			DataOutputStream dos = null;
			FileInputStream fis = null;
			try
			{
				File mFile = new File(srcPath);
				// An oversized file ends the call here: onFaild, then onFinish(null) since result
				// is still unset, and no connection is opened.
				if (mFile.length() > FILE_OVER_LIMITER)
				{
					if (mCallback != null)
						mCallback.onFaild(MSG_ERROR_FILE_OVER_LIMITER);
					BelleRoLog.d("result finish:");
					if (mCallback != null)
						mCallback.onFinish(result);
					return false;
				}
				// Each pair becomes one part: a boundary line, a Content-Disposition header with
				// the pair's name, a blank line, then the value. The file part's headers follow,
				// ending with the blank line before the raw bytes.
				StringBuilder sb = new StringBuilder();
				for(NameValuePair pair : nameValuePairs)
				{
					sb.append(twoHyphens + boundary + end);
					sb.append("Content-Disposition: form-data; name=\"" + pair.getName() + "\"" + end);
					sb.append(end);
					sb.append(pair.getValue() + end);
				}
				sb.append(twoHyphens + boundary + end);
				sb.append("Content-Type: multipart/form-data; charset=UTF-8" + end);
				sb.append("Content-Disposition: form-data; name=\"pic\"; filename=\"" +
					fileName + "\"" + end);
				sb.append(end);
				byte[] before = sb.toString().getBytes("UTF-8");

				byte[] after = (end + twoHyphens + boundary + twoHyphens + end)
					.getBytes("UTF-8");
				URL uri = new URL(url);
				httpURLConnection = (HttpURLConnection) uri.openConnection();
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				BelleRoLog.e("upload file length: " +  mFile.length());
				
				// The declared length must equal the bytes written: before, the whole file and
				// after. For a 1000-byte file and a 300-byte header block that gives 300 + 1000 +
				// 14 = 1314. The 1 MB cap keeps the sum inside int range for the cast.
				httpURLConnection.setFixedLengthStreamingMode((int) (before.length + mFile.length() + after.length));
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setReadTimeout(SocketTimeOut);
				httpURLConnection.setConnectTimeout(ConnectionTimeOut);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
				httpURLConnection.setRequestProperty("Charset", "UTF-8");
				httpURLConnection.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
				dos = new DataOutputStream(httpURLConnection.getOutputStream());
				dos.write(before);
				fis = new FileInputStream(srcPath);
				byte[] buffer = new byte[4096];
				int pos = 0;
				boolean error = false;
				
				if (mFile.length() > FILE_OVER_LIMITER) 
				{
					error = true;
					if (mCallback != null)
						mCallback.onFaild(MSG_ERROR_FILE_OVER_LIMITER);
					result_boolean = false;
				}
				
				// Copies the file in 4096-byte chunks until read returns -1, counting the bytes
				// sent in pos.
				while (!error)
				{
					int count = fis.read(buffer);
					if (count == -1)
						break;
					pos += count;
					BelleRoLog.e("update: " + pos +"/" + mFile.length());
					dos.write(buffer, 0, count);
					if (mCallback != null)
						mCallback.onProgress(pos / mFile.length());
				}
				dos.write(after);
				fis.close();
				dos.flush();
				int res = httpURLConnection.getResponseCode();
				result = httpURLConnection.getResponseMessage();
				// Success needs both status 200 and the reason phrase OK. result_boolean turns
				// true only once a body line is read, so an empty body still returns false.
				if (res == 200 && result.equals("OK"))
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
					String inputLine;
		
					while ((inputLine = in.readLine()) != null)
					{
						result_boolean = true;
						BelleRoLog.d(inputLine + "");
					}
				}
				else
				{
					BelleRoLog.d("result upload failure:" + result + " res:" + res);
					BelleRoLog.d("result upload failure");
					if (mCallback != null)
						mCallback.onFaild(MSG_ERROR_UPDATE);
				}
				dos.close();
				httpURLConnection.disconnect();

			}
			catch(Exception e)
			{
				// Exceptions and OutOfMemoryError both report MSG_ERROR_UPDATE through onFaild,
				// then fall through to onFinish below.
				e.printStackTrace();

				BelleRoLog.d("exception" + e.getMessage());
				if (mCallback != null)
					mCallback.onFaild(MSG_ERROR_UPDATE);
			}
			catch(OutOfMemoryError e)
			{
				BelleRoLog.d("OutOfMemoryError" + e.getMessage());
				if (mCallback != null)
					mCallback.onFaild(MSG_ERROR_UPDATE);
			}
			finally
			{
				// Closes the file stream, the output stream and the connection on every path;
				// close errors are ignored because the outcome is already set.
				try
				{
					if (fis != null)
						fis.close();
				}
				catch(IOException e)
				{
				}
				try
				{
					if (dos != null)
						dos.close();
				}
				catch(IOException e)
				{
				}
				if (httpURLConnection != null)
					httpURLConnection.disconnect();
			}

			BelleRoLog.d("result finish:");
			if (mCallback != null)
				mCallback.onFinish(result);
		}
		
		return result_boolean;
	}

	public void setUploadCallback(UploadCallback c)
	{
		mCallback = c;
	}
}
