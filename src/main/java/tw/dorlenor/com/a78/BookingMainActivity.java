/*
 * Hosts a booking screen built from a Type1BookingView and keeps it in step with logins that
 * finish elsewhere in the app. onCreate reads five string extras, registers a LoginReceiver for
 * the login-completed broadcast, and hands four of those extras plus the title to the view.
 * onDestroy unregisters that same receiver. When a login broadcast carries an account, the
 * receiver stores it, refreshes the view's user data and queues an update event on the shared
 * ConnectionService. onStart reports a screen view to analytics, tagged with the card number when
 * an account is stored.
 */
package tw.dorlenor.com.a78;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.view.Type1BookingView;

public class BookingMainActivity extends BaseActivity{
	Type1BookingView mBookingView;
    LinearLayout mLayout;
    LoginReceiver mLoginReceiver;
    
    private String aid = "";
    private String moid = "";
    private String apid = "";
    private String cid = "";
    private String title = "";
    
    @Override
    protected void onDestroy() {
    	// The receiver is registered in onCreate, so each instance unregisters exactly the one it
    	// registered.
    	unregisterReceiver(mLoginReceiver);
        super.onDestroy();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	aid = getIntent().getStringExtra("aid");
        moid = getIntent().getStringExtra("moid");
        apid = getIntent().getStringExtra("apid");
        cid = getIntent().getStringExtra("cid");
        title = getIntent().getStringExtra("title");
        
    	mLoginReceiver = new LoginReceiver();
    			
    	IntentFilter ifilter = new IntentFilter();
    	ifilter.addAction("com.bellero.lcrmlibrary.LOGIN_COMPLETED");
    	
    	// From API 33 the not-exported flag stops other apps' broadcasts of this action from
    	// reaching the receiver; older releases lack the flag and use the two-argument call.
    	if (Build.VERSION.SDK_INT >= 33) {
    		registerReceiver(mLoginReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
    	} else {
    		registerReceiver(mLoginReceiver, ifilter);
    	}
    	
        mBookingView = new Type1BookingView(this, aid, moid, apid, cid);
        mBookingView.setTitle(title);
        setContentView(mBookingView);
        super.onCreate(savedInstanceState);
    }
    
    @Override
	protected void onResume() {
		// Registers this activity with the shared ConnectionService for error messages each time
		// the screen comes to the front.
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
    @Override
    public void onStart() {
    	super.onStart();
    	Tracker easyTracker = EasyTracker.getInstance(this);
    	easyTracker.set("&cd","M016");
		// The user id is set only when an account is stored; without one the hit carries just the
		// screen name and the fixed aid.
		if(LCRMUtility.getUserAccount(this) != null)
			easyTracker.set("userId", LCRMUtility.getUserAccount(this).card_num);
    	easyTracker.set("aid", "78");
		easyTracker.send(MapBuilder.createAppView().build());
    }
	
    public class LoginReceiver extends BroadcastReceiver { 
        @Override 
        public void onReceive(Context context, Intent intent) { 
			      if(intent.getAction().equals("com.bellero.lcrmlibrary.LOGIN_COMPLETED")) {
					  AccountObject account = (AccountObject)intent.getSerializableExtra("account");      
					  
					  // A broadcast without an account extra is ignored, leaving the view's user
					  // data unchanged.
					  if(account != null) {
						  LCRMUtility.setUserAccount(context,account);
						  mBookingView.setUserData(account);
						  mBookingView.updateUserData();
						  
						  UpdateFBInfoEvent fbEvent = new UpdateFBInfoEvent(context, Utility.getAID(), Utility.getWMID(),
								  				 account.card_num,"Test" ,null ,null,null);
						  ConnectionService.getInstance().addAction(fbEvent);
					  }
			    }
        } 
    } 
}
