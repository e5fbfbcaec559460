/*
 * Shows the list of article types from the "aid", "moid", "apid" and "title" extras. When the app
 * layout's Google ad switch equals "1", an interstitial is loaded and displayed as soon as it
 * arrives. Each start sends an analytics app view under screen "M015", and each resume hands this
 * activity to ConnectionService.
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
import com.google.android.gms.ads.InterstitialAd;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.view.Type1Article3TypeListView;

public class Article3TypeListActivity extends BaseActivity {

	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String title = "";
	
	private Type1Article3TypeListView mTypeListView;
	private InterstitialAd interstitial;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Intent mIntent = getIntent();
		
		aid = mIntent.getStringExtra("aid");
		moid = mIntent.getStringExtra("moid");
		apid = mIntent.getStringExtra("apid");
		title = mIntent.getStringExtra("title");
		
		mTypeListView = new Type1Article3TypeListView(this, aid, moid, apid);
		mTypeListView.setTitle(title);
		
		setContentView(mTypeListView);
		
		
		
		// Create the interstitial.
        interstitial = new InterstitialAd(this);
        // The ad unit id must be set before loadAd is called below.
        interstitial.setAdUnitId(getString(R.string.ad_unit_id_3));
        
        // Only the exact string "1" turns ads on; otherwise the interstitial is still created but
        // never loaded.
        if (Utility.getAPPLayoutData().ad_google_switch.compareTo("1")==0){
        	AdRequest adRequest = new AdRequest.Builder().build();
	        
	        // Begin loading your interstitial.
	        interstitial.loadAd(adRequest);
	        
	        // Set the adListener
	        interstitial.setAdListener(new AdListener() {
	            @Override
	            public void onAdLoaded() {
	            	// Shows the interstitial immediately on load, without waiting for any user
	            	// action.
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
		easyTracker.set("&cd", "M015");
		// userId is set only when LCRMUtility returns an account, and then to its card number.
		if (LCRMUtility.getUserAccount(this) != null)
			easyTracker.set("userId", LCRMUtility.getUserAccount(this).card_num);
		// The "aid" field is the fixed "78", not the aid extra.
		easyTracker.set("aid", "78");
		easyTracker.send(MapBuilder.createAppView().build());
		 
	}
	
	public void displayInterstitial() {
	    if (interstitial.isLoaded()) {
	        interstitial.show();
	    }else{
	    	Toast.makeText(this, R.string.ad_error, Toast.LENGTH_SHORT).show();
	    }
	}
}
