/*
 * Shows an album screen built from the "aid", "moid", "apid" and "title" intent extras. When the
 * app layout data's Google ad switch equals "1", it loads both a banner in the view's adView and
 * an interstitial that is shown as soon as it finishes loading. Each start sends an analytics app
 * view under screen "M004", and each resume hands this activity to ConnectionService for its error
 * messages.
 */
package tw.dorlenor.com.a78;

import android.content.Intent;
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
import tw.dorlenor.com.a78.view.Type1AlbumView;

public class AlbumActivity extends BaseActivity {
	private String aid;
	private String moid;
	private String apid;
	private String title;
	private Type1AlbumView mAlbumView;
	private AdView mAdView;
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent mIntent = getIntent();
		aid = mIntent.getStringExtra("aid");
		moid = mIntent.getStringExtra("moid");
		apid = mIntent.getStringExtra("apid");
		title = mIntent.getStringExtra("title");

		mAlbumView = new Type1AlbumView(this, aid, moid, apid);
		mAlbumView.setTitle(title);
		setContentView(mAlbumView);
		
	     // Create the adView
        
        mAdView = new AdView(this);
        
        //set admob
        mAdView = (AdView) mAlbumView.findViewById(R.id.adView); 
        
     // Create the interstitial.
        interstitial = new InterstitialAd(this);
        // The ad unit id is set here because the interstitial needs it before loadAd is called
        // below.
        interstitial.setAdUnitId(getString(R.string.ad_unit_id_3));
        
        // compareTo returns 0 only for an exact "1", so any other value, such as "0" or "", leaves
        // both ads unloaded.
        if (Utility.getAPPLayoutData().ad_google_switch.compareTo("1")==0){
        	// One request is shared by the interstitial and the banner.
        	AdRequest adRequest = new AdRequest.Builder().build();
	        
	        // Begin loading your interstitial.
	        interstitial.loadAd(adRequest);
	        
	        // Set the adListener
	        interstitial.setAdListener(new AdListener() {
	            @Override
	            public void onAdLoaded() {
	            	// Shows the interstitial the moment it loads, over the album, without any user
	            	// action.
	            	displayInterstitial();
	            }

				@Override
				public void onAdClosed() {
					
				}
	        });
	        
	        if(mAdView != null){
	        	mAdView.loadAd(adRequest);
	        }else{
	        	Toast.makeText(getApplicationContext(), "this is null!!!", Toast.LENGTH_LONG).show();
	        }
        }

	}
	
	@Override
	protected void onResume() {
		// Runs before super.onResume, once on every return to the foreground.
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "M004");

		// userId is set only when an account exists, and then to its card number.
		if (LCRMUtility.getUserAccount(this) != null)
			easyTracker.set("userId", LCRMUtility.getUserAccount(this).card_num);
		easyTracker.set("aid", "78");
		easyTracker.send(MapBuilder.createAppView().build());
	}
	
	public void displayInterstitial() {
	    // Called from onAdLoaded; if the ad is not loaded when this runs, the ad_error toast
	    // appears instead.
	    if (interstitial.isLoaded()) {
	        interstitial.show();
	    }else{
	    	Toast.makeText(this, R.string.ad_error, Toast.LENGTH_SHORT).show();
	    }
	}

}
