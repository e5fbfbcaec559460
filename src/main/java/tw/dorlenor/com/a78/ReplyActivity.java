/*
 * Shows the reply list for the ids in the launching intent, keeps it in step with login and may
 * show an interstitial ad. A login broadcast carrying an account makes the list view sync,
 * onResume refreshes its login status, and the receiver registered in onCreate is removed in
 * onDestroy.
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
import tw.dorlenor.com.a78.view.Type1ReplyListView;

public class ReplyActivity extends BaseActivity {

	Type1ReplyListView mReplyView;
	LinearLayout mLayout;
	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String cid = "";
	private InterstitialAd interstitial;

	BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without an account extra are ignored.
			if (intent.getAction().equals("com.bellero.lcrmlibrary.LOGIN_COMPLETED")) {
				AccountObject account = (AccountObject) intent
						.getSerializableExtra("account");
				if (account != null)
					mReplyView.syncWithLCRM();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoginReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("com.bellero.lcrmlibrary.LOGIN_COMPLETED");
		// On API 33 and above the receiver is marked not exported, so broadcasts from other apps
		// do not reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mLoginReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, ifilter);
		}
		
		// The view takes all four ids from the intent; each is null if its extra is absent.
		mReplyView = new Type1ReplyListView(this, aid, moid, apid, cid);
		setContentView(mReplyView);
		super.onCreate(savedInstanceState);
		
		interstitial = new InterstitialAd(this);

	    interstitial.setAdUnitId(getString(R.string.ad_unit_id_3));
	    // The interstitial loads only when ad_google_switch is exactly "1", and onAdLoaded shows
	    // it as soon as it arrives.
	    if (Utility.getAPPLayoutData().ad_google_switch.compareTo("1")==0){	    	
	    	 AdRequest adRequest = new AdRequest.Builder().build();
	    	 interstitial.loadAd(adRequest);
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
		// Login status is refreshed on every resume, so a login done in another activity shows
		// here on return.
		mReplyView.updateLoginStatus();
		super.onResume();
	}
	
	/**
	 * Shows the interstitial if it is loaded, otherwise a short ad_error toast.
	 */
	public void displayInterstitial() {

		if (interstitial.isLoaded()) {
			interstitial.show();
		} else {
			Toast.makeText(this, R.string.ad_error, Toast.LENGTH_SHORT).show();
		}
	}

}
