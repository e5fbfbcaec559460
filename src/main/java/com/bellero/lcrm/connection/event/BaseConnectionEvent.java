/*
 * Gives events a default post() and exchangePost() that make the request on the calling worker
 * thread and then report to the handler. A success sends SUCCESS with the body in obj; a failure
 * sends ERROR. Both are tagged with the runtime class name under "class". A sub-event runs only
 * after a success, synchronously on the same thread.
 */
package com.bellero.lcrm.connection.event;

import android.os.Bundle;
import android.os.Message;

public class BaseConnectionEvent extends ConnectionEvent{

	@Override
	public void post(){
		
			// Sends to the main API host whatever apiURL holds.
			String resp = httpPost(mContext, nameValuePairs);
	
	        // A body that is exactly "Error" cannot be told apart from a transport failure and
	        // takes the error branch.
	        if(resp.compareTo(ConnectionEvent.CONNECTION_ERROR) != 0)
	        {
	        	if(mHandler != null) {
	        		Message msg = Message.obtain(mHandler);
	                msg.what = SUCCESS;
	             	msg.obj = resp;
	             	Bundle bundler = new Bundle();
	             	bundler.putString("class", getClass().getName());
	             	
	             	msg.setData(bundler);
	             	mHandler.sendMessage(msg);
	        	}
	             
	             if (mSubEvent != null) {
	            	 mSubEvent.post();
	             }
	             	
	        }else{
	        	if(mHandler != null) {
	        		Message msg = Message.obtain(mHandler);
	                msg.what = ConnectionEvent.ERROR;
	                msg.obj = resp;
	                Bundle bundler = new Bundle();
	                bundler.putString("class", getClass().getName());
	                msg.setData(bundler);
	                mHandler.sendMessage(msg);
	                
	        	}
        	
	        }
	}


	@Override
	public void exchangePost(){
		
			// Uses this event's apiURL.
			String resp = exchangeHttpPost(mContext, nameValuePairs);
	
	        if(resp.compareTo(ConnectionEvent.CONNECTION_ERROR) != 0)
	        {
	        	if(mHandler != null) {
	        		Message msg = Message.obtain(mHandler);
	                msg.what = SUCCESS;
	             	msg.obj = resp;
	             	Bundle bundler = new Bundle();
	             	bundler.putString("class", getClass().getName());
	             	
	             	msg.setData(bundler);
	             	mHandler.sendMessage(msg);
	        	}
	             
	             // Chained sub-events use post(), not exchangePost(), so they go to the main API
	             // host.
	             if (mSubEvent != null) {
	            	 mSubEvent.post();
	             }
	             	
	        }else{
	        	if(mHandler != null) {
	        		Message msg = Message.obtain(mHandler);
	                msg.what = ConnectionEvent.ERROR;
	                msg.obj = resp;
	                Bundle bundler = new Bundle();
	                bundler.putString("class", getClass().getName());
	                msg.setData(bundler);
	                mHandler.sendMessage(msg);
	                
	        	}
        	
	        }
	}
}
