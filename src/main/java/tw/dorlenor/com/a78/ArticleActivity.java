/*
 * Shows one article built from the intent extras, choosing among three Type1ArticleView
 * constructors by which of "cid" and "clt_id" are present. With the Google ad switch at "1", one
 * ad request feeds both an interstitial, shown as soon as it loads, and the view's banner, which
 * becomes visible on load and is hidden when loading fails. Each start sends an analytics app view
 * under screen "M001", and each resume hands this activity to ConnectionService.
 */
package tw.dorlenor.com.a78;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import tw.dorlenor.com.a78.view.Type1ArticleView;

public class ArticleActivity extends BaseActivity {

	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String cid = "";
	private String clt_id ="";
	private String cl_id = "";
	private String title ="";
	
	private Type1ArticleView mArticleView;
	private AdView mAdView;
	private InterstitialAd interstitial;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Intent mIntent = getIntent();
		
		aid = mIntent.getStringExtra("aid");
		moid = mIntent.getStringExtra("moid");
		apid = mIntent.getStringExtra("apid");
		cid = mIntent.getStringExtra("cid");
		clt_id = mIntent.getStringExtra("clt_id");
		cl_id = mIntent.getStringExtra("cl_id");
		title = mIntent.getStringExtra("title");
		
		// A null cid picks the three-id constructor, and a cid without clt_id picks the cid form.
		// With both present, cl_id is passed as well, even if null. Example: cid "5" with clt_id
		// null builds Type1ArticleView(this, aid, moid, apid, "5").
		if (cid != null)
			if (clt_id==null)
				mArticleView = new Type1ArticleView(this, aid, moid, apid, cid);			
			else
				mArticleView = new Type1ArticleView(this, aid, moid, apid, cid, clt_id, cl_id);
		else 
			mArticleView = new Type1ArticleView(this, aid, moid, apid);
		
		mArticleView.setTitle(title);
		setContentView(mArticleView);

	     // Create the adView
        
        mAdView = new AdView(this);
        
        //set admob
        mAdView = (AdView) mArticleView.findViewById(R.id.adView); 
        
     // Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.ad_unit_id_3));
        
        // Any value other than exactly "1" skips both ads and their listeners.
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
	        
	        mAdView.setAdListener(new AdListener() {
	            @Override
	            public void onAdLoaded() {
	            	// The banner appears only after an ad arrives and collapses with GONE on
	            	// failure, so no empty space is left.
	            	mAdView.setVisibility(View.VISIBLE);
	                
	            }

	            @Override
	            public void onAdFailedToLoad(int errorCode) {

	            	mAdView.setVisibility(View.GONE);
	            	
	            }
	            
	            @Override
	            public void onAdOpened() {
	            }

	            @Override
	            public void onAdClosed() {
	            }

	            @Override
	            public void onAdLeftApplication() {
	            	
	            }
	        });
	
	        if(mAdView != null){
	        	// The banner is loaded with the same request as the interstitial.
	        	mAdView.loadAd(adRequest);
	        }else{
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
	protected void onStart() {
		super.onStart();
		
		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "M001");
		
		// userId is added only when an account exists, with its card number.
		if (LCRMUtility.getUserAccount(this) != null)
			easyTracker.set("userId", LCRMUtility.getUserAccount(this).card_num);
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
