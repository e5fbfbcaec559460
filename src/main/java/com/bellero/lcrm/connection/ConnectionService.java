/*
 * Runs connection events on a fixed pool of five worker threads and shows a retry dialog when a
 * request fails. One shared instance is reached through getInstance. addAction runs an event's
 * post() on a worker and addExchangeAction runs its exchangePost(). pushErrorMsg shows nothing
 * unless an Activity was registered through setErrorMsg beforehand.
 */
package com.bellero.lcrm.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.bellero.lcrm.connection.event.ConnectionEvent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ConnectionService {

	private static ConnectionService mConnectionService;
	private static final int MAX_CONNECTION = 5;
	private Executor mConnectionPool = Executors.newFixedThreadPool(MAX_CONNECTION);
	
	/**
	 * Each construction replaces the shared instance, and each instance has its own pool.
	 */
	public ConnectionService() {
		mConnectionService = this;
	}
	public static ConnectionService getInstance() {
		if (mConnectionService == null)
			new ConnectionService();
		return mConnectionService;
	}

	public void addAction(final ConnectionEvent event) {
		// The Thread is only used as a Runnable; the executor calls its run() on a pool worker.
		mConnectionPool.execute(
			new Thread(new Runnable() {
				public void run() {
	         		// Workers are reused across events, and Looper.prepare throws if called twice
	         		// on one thread, hence the check.
	         		if (Looper.myLooper() == null) {
	                    Looper.prepare();
	                }
					event.post(); // connected a event.
				};
			})
		);
	}


	public void addExchangeAction(final ConnectionEvent event) {
		mConnectionPool.execute(
			new Thread(new Runnable() {
				public void run() {
	         		if (Looper.myLooper() == null) {
	                    Looper.prepare();
	                }
					event.exchangePost(); // connected a event.
				};
			})
		);
	}

    Activity mActivity;
    public void setErrorMsg(Activity activity) {
    	mActivity = activity;
    }
    /**
     * The dialog is built on the UI thread. Its positive button re-queues the same event through
     * addAction, so post() runs again with the event's retry count and already-appended fields
     * carried over.
     */
    public void pushErrorMsg(final ConnectionEvent event) {
    	if (mActivity != null) {
    		mActivity.runOnUiThread( new Runnable() {  
                @Override  
                public void run() {  
                    new AlertDialog.Builder(mActivity)    //建立一個訊息視窗
                    .setTitle("注意")                //訊息視窗的對話盒部分的主題
                    .setMessage("連線錯誤")      //訊息視窗的對話盒部分的內文
                    .setPositiveButton("重新連線",   //訊息視窗的確定鈕及其動作
                            new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                	ConnectionService.getInstance().addAction(event);
                                }
                            }
                    )
                    .setNegativeButton("取消",   //訊息視窗的取消鈕及其動作
                            new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // 空白
                                }
                            }
                    )
                    .show();
                }  
        	});
    	}
    }
}
