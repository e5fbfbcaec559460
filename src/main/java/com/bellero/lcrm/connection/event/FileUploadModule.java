/*
 * Uploads one file as a multipart/form-data POST to LCRMSession.getAPTHost() and reports progress
 * and outcome to a caller-supplied Handler. uploadFile queues the work on a single-thread
 * executor, so uploads run one after another off the caller's thread. upload builds a text
 * preamble (auth_id, each name/value pair, then the file part header), streams the file in 4 KB
 * chunks and appends the closing boundary. The handler and source path live in static fields that
 * every instance shares and each upload overwrites at its start.
 */
package com.bellero.lcrm.connection.event;

import android.os.Handler;
import android.os.Message;

import com.bellero.lcrm.LCRMSession;
import com.bellero.lcrm.tool.Utility;
import com.bellero.lcrm.tool.BelleRoLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

public class FileUploadModule{

	/**
	 * Latest constructed instance, which getInstance creates lazily when none exists yet.
	 */
	private static FileUploadModule mFileUploadModule;
	private static String srcPath;
	private static Handler mHandler;
	/**
	 * Handler codes: 1000 ends every upload with the last response line in obj. 1001 follows each
	 * chunk with bytes sent so far in arg1 and the file size in arg2. 1405 means the file was too
	 * large or the server did not answer 200 OK.
	 */
	public static final int MSG_FILE_UPDATE_FINISH = 1000;
	public static final int MSG_FILE_UPDATEING = 1001;
	public static final int MSG_ERROR_FILE_OVER_LIMITER = 1405;
	
	
	
	/**
	 * Timeouts in milliseconds, 5,000 each; they are public and non-final and are read when each
	 * connection is set up.
	 */
	public static int ConnectionTimeOut = 5 * 1000;
	public static int SocketTimeOut = 5 * 1000;
	/**
	 * 1,048,576 bytes; the size check uses strictly greater, so a file of exactly this size is
	 * still sent.
	 */
	public static final int FILE_OVER_LIMITER = 1024 * 1024;
	private boolean mIsSetAuth = false;
	
    /**
     * One worker thread (MAX_CONNECTION is 1), so uploads queued on the same instance never
     * overlap.
     */
    private Executor mUploadPool = Executors.newFixedThreadPool(MAX_CONNECTION);
    private static final int MAX_CONNECTION = 1;
    
    public static FileUploadModule getInstance() {
		if (mFileUploadModule==null){
			// the constructor registers itself as the instance
			new FileUploadModule();
		}
    	return mFileUploadModule;
    }
	
	public FileUploadModule() {
		// Every construction replaces the shared instance, including direct construction outside
		// getInstance.
		mFileUploadModule = this;
	}
	
	public void uploadFile(final File outputfile, final List<NameValuePair> nameValuePairs, final Handler handler){
    	// The executor calls run on its pool thread; exceptions from upload are printed and the
    	// boolean result is not used.
    	mUploadPool.execute(new Thread(new Runnable() {

            @Override
            public void run() {
            	try {
					upload(outputfile, nameValuePairs, handler);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        }));
	}

	
	/**
	 * Returns true only when the server answered 200 OK and sent at least one response line.
	 */
	private boolean upload(File outputfile, List<NameValuePair> nameValuePairs ,Handler handler) throws Exception{
		
		boolean result_boolean = false;
		mHandler = handler;
		
		srcPath = outputfile.getAbsolutePath();	
		String uploadResult = "";

		
		String end = "\r\n";
		String twoHyphens = "--";
		// The same boundary goes into the Content-Type header and every part delimiter, so the two
		// must stay identical.
		String boundary = "******";
		
		HttpURLConnection httpURLConnection = null;
		DataOutputStream dos = null;
		FileInputStream fis = null;
		// Files over 1,048,576 bytes raise MSG_ERROR_FILE_OVER_LIMITER, and no connection is opened.
		if (new File(srcPath).length() > FILE_OVER_LIMITER) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR_FILE_OVER_LIMITER));
		} else try {
			File mFile = new File(srcPath);
			StringBuilder fileDataString = new StringBuilder();
			// The flag is reset just before the check, so the auth_id part is written first on
			// every upload.
			mIsSetAuth = false;
			if (!mIsSetAuth){
				fileDataString.append(twoHyphens + boundary + end);
				fileDataString.append("Content-Disposition: form-data; " + "name=\"auth_id\"" + end);
				fileDataString.append(end);
				fileDataString.append(Utility.getAPIKey() + end);
				mIsSetAuth = true;
			}			
			
			for (NameValuePair name : nameValuePairs) {
				fileDataString.append(twoHyphens + boundary + end);
				fileDataString.append("Content-Disposition: form-data; " + "name=\"" + name.getName() + "\"" + end);
				fileDataString.append(end);
				fileDataString.append(name.getValue() + end);
				BelleRoLog.d("bellero : NameValuePair name "+name.getName() +", value = " + name.getValue());
			}
			
			fileDataString.append(twoHyphens + boundary + end);
			// The filename is the text after the last '/' of the absolute path, e.g.
			// /sdcard/a/pic.jpg gives pic.jpg; the part is always labelled image/jpeg.
			fileDataString.append("Content-Disposition: form-data; " + "name=\"pic\"; filename=\"" + srcPath.substring(srcPath.lastIndexOf("/") + 1) + "\"" + end);
            fileDataString.append("Content-Type: image/jpeg" + "\r\n");
			fileDataString.append(end);
			
			byte[] fileDataPreByte = fileDataString.toString().getBytes("UTF-8");
			byte[] fileDataPostByte = (end + twoHyphens + boundary + twoHyphens + end).getBytes("UTF-8");
			
			URL url = new URL(LCRMSession.getAPTHost());
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			
			
			
			BelleRoLog.e("upload file length: " + mFile.length());
			// Fixed-length mode sends a Content-Length instead of chunking, so the total must
			// equal exactly what is written. For example, 300 preamble bytes + 50,000 file bytes +
			// 14 closing bytes ("\r\n--******--\r\n") gives 50,314.
			httpURLConnection.setFixedLengthStreamingMode((int)(fileDataPreByte.length + mFile.length()+ fileDataPostByte.length) );
			
			
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setReadTimeout(SocketTimeOut);
			httpURLConnection.setConnectTimeout(ConnectionTimeOut);
			httpURLConnection.setRequestMethod("POST");			
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Charset", "UTF-8");			
			httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
			
			dos = new DataOutputStream(httpURLConnection.getOutputStream());
			
			dos.write(fileDataPreByte);
			
			fis = new FileInputStream(srcPath);
			byte[] buffer = new byte[4096];
			int count = 0;
			int update=0;
			
			// A progress message is posted before each chunk is written. A 10,000-byte file
			// reports 4,096, then 8,192, then 10,000, each against arg2 = 10,000.
			while ((count = fis.read(buffer)) != -1) {
				update += count;
				BelleRoLog.e("update: "+update +"/"+mFile.length());
				Message msg;
				msg = mHandler.obtainMessage(MSG_FILE_UPDATEING);
				msg.arg1 = update;
				msg.arg2 = (int) mFile.length();
				mHandler.sendMessage(msg);
				dos.write(buffer, 0, count);
			}
			
			dos.write(fileDataPostByte);
			fis.close();
			
			dos.flush();
			
			// Asking for the response code completes the request; success needs both code 200 and
			// the reason phrase OK.
			int res = httpURLConnection.getResponseCode();
			String result = httpURLConnection.getResponseMessage();

			if (res == 200 && result.equals("OK")) {
				
				BufferedReader in = new BufferedReader(new InputStreamReader(
						httpURLConnection.getInputStream()));
				String inputLine;
				// Each line overwrites uploadResult, so only the last line reaches the finish
				// message.
				while ((inputLine = in.readLine()) != null) {					
					result_boolean = true;
					uploadResult = inputLine;
					BelleRoLog.d(""+inputLine);
				}				
			} else {
				BelleRoLog.d("result upload failure:" + result + " res:" + res);
				BelleRoLog.d("result upload failure");
				Message msg;
				// A failed response reuses the over-limit code, so the handler sees the same what
				// for both cases.
				msg = mHandler.obtainMessage(MSG_ERROR_FILE_OVER_LIMITER);
				mHandler.sendMessage(msg);				
			}
			
			dos.close();
			httpURLConnection.disconnect();
		} catch (Exception e) {			
			e.printStackTrace();
			BelleRoLog.d("exception"+e.getMessage());
		}catch (OutOfMemoryError e) {
			BelleRoLog.d("OutOfMemoryError"+e.getMessage());
		} finally {
			// These closes repeat the ones above for the paths that skipped them; their exceptions
			// are ignored.
			if (fis != null) {
				try { fis.close(); } catch (Exception e) { }
			}
			if (dos != null) {
				try { dos.close(); } catch (Exception e) { }
			}
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		
		BelleRoLog.d("result finish:");
		Message msg;
		// Sent on every path, including the over-limit and exception cases, with an empty obj
		// unless the server returned lines.
		msg = mHandler.obtainMessage(MSG_FILE_UPDATE_FINISH);
		msg.obj = uploadResult;
		mHandler.sendMessage(msg);
		
		
		// The file is deleted whether or not the upload succeeded, so callers must not need it
		// afterwards.
		if (outputfile.exists()){
			outputfile.delete();
		}
		
		return result_boolean;
	}
	
}
