/*
 * Hosts a Type1MessageListView for the module named by the aid, moid and apid extras and keeps it
 * in step with sign-in. A broadcast receiver registered in onCreate and removed in onDestroy makes
 * the view sync when a login completes with an account, and onResume refreshes its login status.
 * When the layout data switches ads on, an interstitial is requested and shown as soon as it
 * loads. The banner inside the list view is loaded with the same request.
 */
package tw.dorlenor.com.a78;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.view.Type1MessageListView;

public class MessageListActivity extends BaseActivity {
	
	private String aid;
	private String moid;
	private String apid;
	private String title;
	private Type1MessageListView mMsgListView;
	private AdView mAdView;
	private InterstitialAd interstitial;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		title = getIntent().getStringExtra("title");
		
		// Registering before the view exists works because onReceive runs on the main thread,
		// which stays busy in onCreate until mMsgListView is assigned.
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("com.bellero.lcrmlibrary.LOGIN_COMPLETED");
		// From API 33 a receiver for an app-defined action needs an export flag; NOT_EXPORTED
		// means only this app or the system can deliver to it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mLoginReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, ifilter);
		}
		
		mMsgListView = new Type1MessageListView(this,aid,moid,apid);
		mMsgListView.setTitle(title);
		setContentView(mMsgListView);
		
		super.onCreate(savedInstanceState);
		
		   this.mAdView = new AdView(this);
		   // The banner is looked up inside the list view's layout; this local shadows the field,
		   // so only this instance receives the ad request.
		   AdView mAdView = (AdView) mMsgListView.findViewById(R.id.adView);
		   
		   interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getString(R.string.ad_unit_id_3));
		   
		    // Ads are requested only when ad_google_switch is exactly "1"; any other value skips
		    // both the interstitial and the banner.
		    if(Utility.getAPPLayoutData().ad_google_switch.compareTo("1") == 0){
		    AdRequest adRequest = new AdRequest.Builder().build();
		    interstitial.loadAd(adRequest);
		    
	        // Shows the interstitial as soon as it finishes loading, over the list; closing it
	        // triggers nothing further.
	        interstitial.setAdListener(new AdListener() {
	        	
	        	 @Override
	             public void onAdLoaded() {
	        		 displayInterstitial();
	             }
	        	
	        	 @Override
	             public void onAdClosed() {
					
				}
			  });
	      
		    // A layout without an adView shows a long toast instead of a banner.
		    if(mAdView != null){
		           mAdView.loadAd(adRequest);
		    	
		    }else{
		    	Toast.makeText(getApplicationContext(), "this is null!!!", Toast.LENGTH_LONG).show();	
		    }
		    
		    }
		    
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Pairs with the registration in onCreate, which happens on every create, so this
			// unregisters without a guard.
			unregisterReceiver(mLoginReceiver);
			 
		}
		
		@Override
		protected void onResume() {
			ConnectionService.getInstance().setErrorMsg(this);
			
			// Refreshes the view's sign-in state each time the screen comes back to the front.
			mMsgListView.updateLoginStatus();
			super.onResume();
		}

		
		@Override
		public void onStart() {
			  super.onStart();
		    Tracker easyTracker = EasyTracker.getInstance(this);
		    easyTracker.set("&cd", "M008");
		    
		    if (LCRMUtility.getUserAccount(this) != null) {
		        easyTracker.set("userId", LCRMUtility.getUserAccount(this).card_num);
		    }
		    
		    easyTracker.set("aid", "78");
		    easyTracker.send(MapBuilder.createAppView().build());
		}
		
		 /**
		  * Acts only on the login-completed action, and only when the broadcast carries a non-null
		  * account extra; the list view then syncs with LCRM.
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
        
		 /**
		  * Reached from onAdLoaded, where isLoaded is normally true; the toast branch covers a
		  * call made when no ad is ready.
		  */
		 public void displayInterstitial() {
			    if (interstitial.isLoaded()) {
			      interstitial.show();
			    } else {
					Toast.makeText(this, R.string.ad_error, Toast.LENGTH_SHORT).show();
			    }

			
			  }
		 
}
