/*
 * Shows a Type1HospitalView built from ids passed in the launching intent, and keeps it in step
 * with sign-in by listening for a login-completed broadcast. When that broadcast carries an
 * account, the receiver stores it, pushes it into the view and queues an UpdateFBInfoEvent on the
 * shared ConnectionService. The receiver is registered in onCreate and unregistered in onDestroy.
 * onStart reports a screen view to analytics. When the layout data's Google ad switch is "1", an
 * interstitial ad is loaded and shown as soon as it arrives.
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

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.view.Type1HospitalView;

public class HospitalActivity extends BaseActivity{

	LoginReceiver mLoginReceiver;
	LinearLayout mLayout;
	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String cid = "";
	private String title = "";
	Type1HospitalView mHospitalView;
	private InterstitialAd interstitial;

	public class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Receiver callbacks run on the main thread after onCreate has returned, so
			// mHospitalView is already built here. A broadcast without an account changes nothing.
			if (intent.getAction().equals("com.bellero.lcrmlibrary.LOGIN_COMPLETED")) {
				AccountObject account = (AccountObject) intent.getSerializableExtra("account");
				if (account != null) {
					LCRMUtility.setUserAccount(context, account);
					mHospitalView.setUserData(account);
					UpdateFBInfoEvent fbEvent = new UpdateFBInfoEvent(context,
							Utility.getAID(), 
							Utility.getWMID(),
							account.card_num,
							"Test",
							null,
							null,
							null);
					ConnectionService.getInstance().addAction(fbEvent);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mLoginReceiver);
		super.onDestroy();
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getStringExtra returns null for a missing extra, which replaces the empty-string
		// defaults and is passed on to the view as is.
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		title = getIntent().getStringExtra("title");
		mLoginReceiver = new LoginReceiver();
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("com.bellero.lcrmlibrary.LOGIN_COMPLETED");
		// From API 33 the RECEIVER_NOT_EXPORTED flag keeps broadcasts sent by other apps out;
		// older versions lack this flag and use the plain registration.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mLoginReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, ifilter);
		}
		mHospitalView = new Type1HospitalView(this, aid, moid, apid, cid);
		mHospitalView.setTitle(title);
		setContentView(mHospitalView);
		super.onCreate(savedInstanceState);
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.ad_unit_id_3));

		// Only an exact "1" loads an ad; otherwise the interstitial is created but never loaded or
		// shown.
		if(Utility.getAPPLayoutData().ad_google_switch.compareTo("1") == 0){
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
			interstitial.setAdListener(new AdListener (){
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
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "M019");
		// A user id is attached to the screen view only when an account is signed in.
		if (LCRMUtility.getUserAccount(this) != null) {
			easyTracker.set("userId", LCRMUtility.getUserAccount(this).card_num);
		}
		easyTracker.set("aid", "78");
		easyTracker.send(MapBuilder.createAppView().build());
	}
	public void displayInterstitial() {
		// This is reached from onAdLoaded, so the ad is normally ready; otherwise an error toast
		// is shown instead.
		if (interstitial.isLoaded()) {
			interstitial.show();
		} else {
			Toast.makeText(this, R.string.ad_error, Toast.LENGTH_SHORT).show();
		}
	}
}
