/*
 * Shows a link list for the ids in the launching intent and, when the app layout data turns ads
 * on, loads a banner inside the list and an interstitial that is shown as soon as it loads.
 * onStart reports a screen view to the analytics tracker with a screen name, an app id and, when
 * an account is stored, its card number as user id.
 */
package tw.dorlenor.com.a78;

import android.os.Bundle;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.view.Type1RecoLinkListView;

public class RecoLinkActivity extends BaseActivity {


	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String title = "";
	private Type1RecoLinkListView mType1RecoLinkListView;

	private AdView mAdView;
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		title = getIntent().getStringExtra("title");
		
		mType1RecoLinkListView = new Type1RecoLinkListView(this, aid, moid, apid);
		mType1RecoLinkListView.setTitle(title);
		setContentView(mType1RecoLinkListView);
		this.mAdView = new AdView(this);
		// The banner loaded below is the one found inside the list view under R.id.adView.
		AdView mAdView = (AdView)mType1RecoLinkListView.findViewById(R.id.adView);
		
		interstitial = new InterstitialAd(this);

	    interstitial.setAdUnitId(getString(R.string.ad_unit_id_3));
	    // Ads load only when ad_google_switch is exactly "1"; any other value leaves both ads
	    // unloaded.
	    if (Utility.getAPPLayoutData().ad_google_switch.compareTo("1")==0){	    	
	    	 AdRequest adRequest = new AdRequest.Builder().build();
	    	 interstitial.loadAd(adRequest);
	    	 // onAdLoaded shows the interstitial at once, so it appears whenever the load
	    	 // finishes.
	    	 interstitial.setAdListener(new AdListener() {
		 			@Override
		 			public void onAdLoaded() {
		 				displayInterstitial();
		 			}
		 			@Override
		 			public void onAdClosed() {
		 			}
	    	 });
	    	
		    if (mAdView != null) {
		    	mAdView.loadAd(adRequest);
		    }else
		    {
		    	Toast.makeText(getApplicationContext(), "this is null!!!", Toast.LENGTH_LONG).show();
		    }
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
		easyTracker.set("&cd", "M011");
		// The user id is set only when an account is stored.
		if (LCRMUtility.getUserAccount(this) != null){
			easyTracker.set("userId", LCRMUtility.getUserAccount(this).card_num);
		}
		easyTracker.set("aid", "78");
		easyTracker.send(MapBuilder.createAppView().build());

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
