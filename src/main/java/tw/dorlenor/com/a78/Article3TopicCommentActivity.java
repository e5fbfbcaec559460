/*
 * Shows the comment list for one article topic, built from the "aid", "moid", "apid", "cid" and
 * "cl_id" extras. A receiver registered in onCreate and removed in onDestroy listens for the
 * login-completed broadcast and makes the list sync with the account, while each resume rechecks
 * login state. The activity stays in AppMakerApplication.activityStack from onCreate to onDestroy.
 * When the Google ad switch is "1", an interstitial loads and shows as soon as it is ready.
 */
package tw.dorlenor.com.a78;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bellero.lcrm.object.AccountObject;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.view.Type1Article3CommentListView;

public class Article3TopicCommentActivity extends BaseActivity {

	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String cid = "";
	private String cl_id = "";

	LinearLayout mLayout;
	Type1Article3CommentListView mReplyView;

	private InterstitialAd interstitial;

	BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent data) {
			// Ignores any other action and any broadcast without an "account" extra, so the sync
			// runs only after a login that delivered an account.
			if (!data.getAction().equals("com.bellero.lcrmlibrary.LOGIN_COMPLETED"))
				return;

			AccountObject result = (AccountObject) data.getSerializableExtra("account");
			if (result == null) {
				return;
			}
			// 同步細節與更新選項
			mReplyView.syncWithLCRM();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; a receiver left registered after the activity
		// is destroyed would leak.
		unregisterReceiver(mLoginReceiver);
		AppMakerApplication.activityStack.remove(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppMakerApplication.activityStack.add(this);
		Intent mIntent = getIntent();
		aid = mIntent.getStringExtra("aid");
		moid = mIntent.getStringExtra("moid");
		apid = mIntent.getStringExtra("apid");
		cid = mIntent.getStringExtra("cid");
		cl_id = mIntent.getStringExtra("cl_id");

		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("com.bellero.lcrmlibrary.LOGIN_COMPLETED");
		// From API 33 the flag form is used, and RECEIVER_NOT_EXPORTED keeps broadcasts from other
		// apps out; older versions take the plain call.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mLoginReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, ifilter);
		}

		mReplyView = new Type1Article3CommentListView(this, aid, moid, apid, cid, cl_id);
		setContentView(mReplyView);

		super.onCreate(savedInstanceState);
		
		// Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.ad_unit_id_3));
        
        if (Utility.getAPPLayoutData().ad_google_switch.compareTo("1")==0){
        	AdRequest adRequest = new AdRequest.Builder().build();
	        
	        // Begin loading your interstitial.
	        interstitial.loadAd(adRequest);
	        
	        // Set the adListener
	        interstitial.setAdListener(new AdListener() {
	            @Override
	            public void onAdLoaded() {
	            	displayInterstitial();
	            }

				@Override
				public void onAdClosed() {
					
				}
	        });
	        
        }

	}

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		// 重新檢查登入狀態
		mReplyView.updateLoginStatus();
		super.onResume();
	}
	
	public void displayInterstitial() {
	    if (interstitial.isLoaded()) {
	        interstitial.show();
	    }else{
	    	Toast.makeText(this, R.string.ad_error, Toast.LENGTH_SHORT).show();
	    }
	}
}
