/*
 * Base for every request event. Subclasses fill nameValuePairs, and sometimes apiURL, then post()
 * or exchangePost() pick one of three transports. httpPost() is a GET to the time URL.
 * httpPost(Context, List) posts the form to LCRMSession's API host with auth fields added.
 * exchangeHttpPost posts to apiURL with aid added. Each returns the body on status 200, or the
 * literal "Error" after pushing the error dialog. Network failures retry by recursion until the
 * per-event retry counter reaches RETRY_MAX. The handler and the single sub-event propagate to
 * each other so a chain reports to one handler.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;
import android.os.Handler;

import com.bellero.lcrm.LCRMSession;
import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.tool.Utility;
import com.bellero.lcrm.tool.BelleRoLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public abstract class ConnectionEvent {

	/**
	 * Values for Message.what; BaseConnectionEvent sends SUCCESS and ERROR.
	 */
	public static final int SUCCESS = 10001;
	public static final int ERROR = 10004;
	public static final int PLEASE_LOGIN_FIRST = 10003;
	/**
	 * Milliseconds, read on every request, so changing these affects all later requests of all
	 * events.
	 */
	public static int ConnectionTimeOut = 5000, SocketTimeOut = 5000;
	/**
	 * Log texts only; the caller never sees them.
	 */
	public static String E402 = "Connection.SocketTimeOut";
	public static String E403 = "Connection.Unknow.Error";
	public static String E404 = "Connection.Error";
	public static String E410 = "ERROR 500";
	public static String SUCCESSFUL = "Connection.successful";
	/**
	 * Equals the literal every transport returns on failure; BaseConnectionEvent compares
	 * responses against it.
	 */
	public static final String CONNECTION_ERROR = "Error";
	
	/**
	 * Read only by exchangeHttpPost.
	 */
	protected String apiURL = "";
	protected Handler mHandler;
	protected ConnectionEvent mSubEvent;
	protected Context mContext;
	public static final int RETRY_MAX = 3;
	/**
	 * Shared by all three transports and never decreases, so an event gets at most three attempts
	 * in total. Example: three timeouts in a row raise it to 1, 2, 3; the third shows the dialog
	 * and returns "Error". After that, any call fails at once at the guard.
	 */
	private int retry = 0;
	/**
	 * Transports append to this list, so it grows after the first request.
	 */
	protected List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	/**
	 * Set after the extra fields are appended, so retries and reposts do not append them twice.
	 */
	private boolean mIsSetAuth = false;
	
	public abstract void post();
	public abstract void exchangePost();

	/**
	 * Despite its name, this sends a GET to getTimeURL and ignores nameValuePairs and mIsSetAuth.
	 */
	public String httpPost() {
		HttpClient hc = new DefaultHttpClient();		
		try {
		HttpParams para = hc.getParams(); 
        HttpConnectionParams.setConnectionTimeout(para, ConnectionTimeOut); 
        HttpConnectionParams.setSoTimeout(para, SocketTimeOut); 
        // Reached when an earlier attempt already used up the retries; fails without a network
        // call.
        if(retry == RETRY_MAX){ 
        	ConnectionService.getInstance().pushErrorMsg(this);
        	return "Error";
        	
        }else{
	        try { 
	            HttpGet GET = new HttpGet(getTimeURL()); 
	        	BelleRoLog.d("bellero : bellero.http.url = " + getTimeURL());
	
	            HttpResponse rp = hc.execute(GET); 
	             
	            // Status 200 returns the UTF-8 body. Status 500 and any other status push the
	            // dialog and return "Error" without retrying, because retry is not incremented.
	            if(rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK && rp!=null){
	            	
					String json = EntityUtils.toString(rp.getEntity(), "UTF-8");	       
					BelleRoLog.d("bellero.http.input= "+ json);
					return json;
					
				}else if(rp.getStatusLine().getStatusCode() == 500){
					
	            	ConnectionService.getInstance().pushErrorMsg(this);
	            	BelleRoLog.e(E410);
		        	
					return "Error";
				}
	            else{
	            	
	            	ConnectionService.getInstance().pushErrorMsg(this);
	            	BelleRoLog.e(E404);
		        	return "Error";
	            	
	            }               
            
	        }catch (UnknownHostException e){
	        	 e.printStackTrace();

	        	 // The recursive call makes a fresh client; this client is shut down by the
	        	 // finally block once the recursion returns.
	        	 ++retry;
	        	 
	        	 if(retry == RETRY_MAX){ 
	        		 ConnectionService.getInstance().pushErrorMsg(this);
	            	 BelleRoLog.d(E404);
	        		 return "Error";
	        	 }else{
	        		 return httpPost(); 
	        	 }
	        	 
			}catch(SocketTimeoutException e){

	        	 ++retry;

	        	 if(retry == RETRY_MAX){ 
	        		 ConnectionService.getInstance().pushErrorMsg(this);
	            	 BelleRoLog.e(E402);
	            	 return "Error";
	        	 }else{
	        		 return httpPost(); 
	        	 }

			}catch(UnsupportedEncodingException e){
				// These failures are only printed, then fall through to the shared retry step
				// below.
				e.printStackTrace();
			}catch(ClientProtocolException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}

        	// Common retry step for protocol, encoding and other I/O failures; its final attempt
        	// logs the timeout text.
        	++retry;
        	if(retry == RETRY_MAX){ 
	       		 ConnectionService.getInstance().pushErrorMsg(this);
	           	 BelleRoLog.e(E402);
	       		 return "Error";
       	  	}else{
       	  		return httpPost(); 
       	  	}
        }
		} finally {
			// Runs on every return path, including after nested retries, so each attempt closes
			// its own client.
			hc.getConnectionManager().shutdown();
		}
	}

	
	/**
	 * The parameter shadows the field. BaseConnectionEvent passes the field itself, so appending
	 * aid changes the event's own list. context is only passed on to retries.
	 */
	public String exchangeHttpPost(Context context, List<NameValuePair> nameValuePairs){

		HttpClient hc = new DefaultHttpClient();		
		try {
		HttpParams para = hc.getParams(); 
        HttpConnectionParams.setConnectionTimeout(para, ConnectionTimeOut); 
        HttpConnectionParams.setSoTimeout(para, SocketTimeOut); 
        if(retry == RETRY_MAX){ 
        	ConnectionService.getInstance().pushErrorMsg(this);
        	return "Error";
        	
        }else{
            try {
	
		        String apiURL = this.apiURL;
	            HttpPost POST = new HttpPost(apiURL);
	            
	            BelleRoLog.d("bellero : bellero.http.url = " + apiURL);
	            
	          
	            if(!mIsSetAuth){
	            	
	            	// isCheckAid becomes false only when the last element is reached without
	            	// meeting "aid". Example: [cid, exchangeNum] reaches i = 1 as the last index,
	            	// so aid is appended. With an empty list the loop never runs, isCheckAid stays
	            	// true and no aid is added.
	            	boolean isCheckAid = true;
	            	for(int i = 0; i < nameValuePairs.size(); ++i){
	            		if(!nameValuePairs.get(i).getName().equals("aid")){
	            			if(i == nameValuePairs.size() - 1)
	            				isCheckAid = false;
	            		}else{
	            			break;
	            		}
	            	}
	            	
	            	if(!isCheckAid){
	            		nameValuePairs.add(new BasicNameValuePair("aid", LCRMSession.getAID()));
	            	}
	            	
	            	mIsSetAuth = true;
	            }
	            
	            // Logs names only, not values.
	            for(NameValuePair pairs : nameValuePairs){
	
	            	BelleRoLog.d("bellero : NameValuePair name " + pairs.getName());
	            	
	            }
	            
	            
	            // The form is URL-encoded as UTF-8.
	            POST.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	            
	            HttpResponse rp = hc.execute(POST);
	            
	            if(rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK && rp!=null){
	            	
					String json = EntityUtils.toString(rp.getEntity(), "UTF-8");	       
					BelleRoLog.d("bellero.http.input= "+ json);
					return json;
					
				}else if(rp.getStatusLine().getStatusCode() == 500){
					
	            	ConnectionService.getInstance().pushErrorMsg(this);
	            	BelleRoLog.e(E410);
		        	
					return "Error";
				}
	            else{
	            	
	            	ConnectionService.getInstance().pushErrorMsg(this);
	            	BelleRoLog.e(E404);
		        	return "Error";
	            	
	            }	          
	        	
	        }catch (UnknownHostException e){
	        	 e.printStackTrace();

	        	 ++retry;
	        	 
	        	 if(retry == RETRY_MAX){ 
	        		 ConnectionService.getInstance().pushErrorMsg(this);
	            	 BelleRoLog.d(E404);
	        		 return "Error";
	        	 }else{
	        		 return exchangeHttpPost(context, nameValuePairs); 
	        	 }
	        	 
			}catch(SocketTimeoutException e){

	        	 ++retry;

	        	 if(retry == RETRY_MAX){ 
	        		 ConnectionService.getInstance().pushErrorMsg(this);
	            	 BelleRoLog.e(E402);
	            	 return "Error";
	        	 }else{
	        		 return exchangeHttpPost(context, nameValuePairs); 
	        	 }

			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}catch(ClientProtocolException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
	        
        	++retry;
        	if(retry == RETRY_MAX){ 
	       		 ConnectionService.getInstance().pushErrorMsg(this);
	           	 BelleRoLog.e(E402);
	       		 return "Error";
       	  	}else{
       	  		return exchangeHttpPost(context, nameValuePairs); 
       	  	}
        }
		} finally {
			hc.getConnectionManager().shutdown();
		}
         
	}

	
	/**
	 * Posts the form to LCRMSession's API host, so initWithHost must have stored it first.
	 */
	public String httpPost(Context context, List<NameValuePair> nameValuePairs){
		
		HttpClient hc = new DefaultHttpClient();		
		try {
		HttpParams para = hc.getParams(); 
        HttpConnectionParams.setConnectionTimeout(para, ConnectionTimeOut); 
        HttpConnectionParams.setSoTimeout(para, SocketTimeOut); 
        if(retry == RETRY_MAX){ 
        	ConnectionService.getInstance().pushErrorMsg(this);
        	return "Error";
        	
        }else{
            try {
	
		        String apiURL = LCRMSession.getAPTHost();
	            HttpPost POST = new HttpPost(apiURL);

	            
	            BelleRoLog.d("bellero : bellero.http.url = " + apiURL);
	            
	          
	            if(!mIsSetAuth){
	            	// Appended before the aid check, so aid lands last. Example: ChangePWEvent's
	            	// six pairs become nine: ..., password, auth_id, mobile_type, aid.
	            	nameValuePairs.add(new BasicNameValuePair("auth_id", Utility.getAPIKey()));
	            	nameValuePairs.add(new BasicNameValuePair("mobile_type", "android"));
	            	
	            	boolean isCheckAid = true;
	            	for(int i = 0; i < nameValuePairs.size(); ++i){
	            		if(!nameValuePairs.get(i).getName().equals("aid")){
	            			if(i == nameValuePairs.size() - 1)
	            				isCheckAid = false;
	            		}else{
	            			break;
	            		}
	            	}
	            	
	            	if(!isCheckAid){
	            		nameValuePairs.add(new BasicNameValuePair("aid", LCRMSession.getAID()));
	            	}
	            	
	            	mIsSetAuth = true;
	            }
	            
	            for(NameValuePair pairs : nameValuePairs){
	
	            	BelleRoLog.d("bellero : NameValuePair name " + pairs.getName());
	            	
	            }
	            
	            
	            POST.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	            
	            HttpResponse rp = hc.execute(POST);
	            
	            if(rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK && rp!=null){
	            	
					String json = EntityUtils.toString(rp.getEntity(), "UTF-8");	       
					BelleRoLog.d("bellero.http.input= "+ json);
					return json;
					
				}else if(rp.getStatusLine().getStatusCode() == 500){
					
	            	ConnectionService.getInstance().pushErrorMsg(this);
	            	BelleRoLog.e(E410);
		        	
					return "Error";
				}
	            else{
	            	
	            	ConnectionService.getInstance().pushErrorMsg(this);
	            	BelleRoLog.e(E404);
		        	return "Error";
	            	
	            }	          
	        	
	        }catch (UnknownHostException e){
	        	 e.printStackTrace();

	        	 ++retry;
	        	 
	        	 if(retry == RETRY_MAX){ 
	        		 ConnectionService.getInstance().pushErrorMsg(this);
	            	 BelleRoLog.d(E404);
	        		 return "Error";
	        	 }else{
	        		 return httpPost(context, nameValuePairs); 
	        	 }
	        	 
			}catch(SocketTimeoutException e){

	        	 ++retry;

	        	 if(retry == RETRY_MAX){ 
	        		 ConnectionService.getInstance().pushErrorMsg(this);
	            	 BelleRoLog.e(E402);
	            	 return "Error";
	        	 }else{
	        		 return httpPost(context, nameValuePairs); 
	        	 }

			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}catch(ClientProtocolException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
	        
        	++retry;
        	if(retry == RETRY_MAX){ 
	       		 ConnectionService.getInstance().pushErrorMsg(this);
	           	 BelleRoLog.e(E402);
	       		 return "Error";
       	  	}else{
       	  		return httpPost(context, nameValuePairs); 
       	  	}
        }
		} finally {
			hc.getConnectionManager().shutdown();
		}
	
	}

	
	/**
	 * The base comes from the system property "vendor.host" or a fixed default and must end with a
	 * slash.
	 */
	public final String getTimeURL() {
		return System.getProperty("vendor.host", "http://www.vendor-host.example/") + "xml.php?order=get_time";
	}
	
	/**
	 * Pushes the handler down the whole sub-event chain, so every chained event reports to the
	 * same handler.
	 */
	public void setHandler(final Handler handler) {
		mHandler = handler;
		if (mSubEvent != null) {
			mSubEvent.setHandler(mHandler);
		}
	}
	
	/**
	 * There is a single slot, so a second call replaces the first sub-event. Since setHandler also
	 * propagates, the handler and the sub-event may be set in either order.
	 */
	public void addSubEvent(ConnectionEvent event) {
		mSubEvent = event;
		if (mHandler != null) {
			mSubEvent.setHandler(mHandler);
		}
			
	}
	
}
