/*
 * Hosts a Type1MessageReplyView for one item, identified by the aid, moid, apid, cid and ct_id
 * extras. It makes the view sync whenever a login-completed broadcast carries an account. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package tw.dorlenor.com.a78;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.bellero.lcrm.object.AccountObject;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.view.Type1MessageReplyView;

public class MessageReplyActivity extends BaseActivity implements View.OnClickListener {

	private String aid;
	private String moid;
	private String apid;
	private String title;
	private String cid;
	private String ct_id;
	private Type1MessageReplyView mMsgListView;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering, such as for a receiver that is not registered, is
		// swallowed so destruction still finishes.
		try{
			unregisterReceiver(mLoginReceiver);
		} catch (Exception err) {
			;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		ct_id = getIntent().getStringExtra("ct_id");
		title = getIntent().getStringExtra("title");
		
		// From API 33 an app-defined action needs an export flag; NOT_EXPORTED keeps other apps
		// from delivering it here.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mLoginReceiver, new IntentFilter("com.bellero.lcrmlibrary.LOGIN_COMPLETED"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, new IntentFilter("com.bellero.lcrmlibrary.LOGIN_COMPLETED"));
		}
		// Built from all five ids in the extras; any missing extra is passed on as null.
		mMsgListView = new Type1MessageReplyView(this, aid, moid, apid, cid, ct_id);
		mMsgListView.setTitle(title);
		setContentView(mMsgListView);
		
		super.onCreate(savedInstanceState);
		}

		
		/**
		 * Required by View.OnClickListener, but handles nothing.
		 */
		@Override
		public void onClick(View view) {
		}
		
		@Override
		protected void onResume() {
			ConnectionService.getInstance().setErrorMsg(this);
			super.onResume();
		}
		
		 /**
		  * Same check as in MessageListActivity: only LOGIN_COMPLETED with a non-null account
		  * triggers syncWithLCRM.
		  */
		 BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
             @Override
             public void onReceive(Context context, android.content.Intent intent) {
                  if (intent.getAction().equals("com.bellero.lcrmlibrary.LOGIN_COMPLETED")) {
                       AccountObject account = (AccountObject)intent.getSerializableExtra("account");
                       if (account != null) {
							mMsgListView.syncWithLCRM();
                       }

                  } 
             }
        };
}
