/*
 * Hosts a Type1MapListView built from the aid, moid and apid intent extras and titled from the
 * title extra. The activity registers itself in AppMakerApplication.activityStack on create and
 * removes itself on destroy. onStart sends a screen view to Google Analytics with a fixed screen
 * code, the app id and, when a user account is stored, its card number. The interstitial ad
 * follows the same switch-and-show-on-load pattern as the other screens.
 */
package tw.dorlenor.com.a78;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import tw.dorlenor.com.a78.view.Type1MapListView;

/**
 *---------------------------------------------------------------------
 *	地圖資料頁
 * 
 *---------------------------------------------------------------------
 */
public class MapListActivity extends FragmentActivity {
	private InterstitialAd interstitial;
	private Type1MapListView mMapListView;
	
	private String aid="";
	private String moid="";
	private String apid="";
	private String title="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added here and removed in onDestroy, so the stack holds this activity only while it
		// exists.
		AppMakerApplication.activityStack.add(MapListActivity.this);
		
		// Missing extras come back as null and are handed to the list view as is.
		aid=getIntent().getStringExtra("aid");
		moid=getIntent().getStringExtra("moid");
		apid=getIntent().getStringExtra("apid");
		title=getIntent().getStringExtra("title");
		
		mMapListView=new Type1MapListView(MapListActivity.this, aid, moid, apid);
		mMapListView.setTitle(title);
		this.setContentView(mMapListView);
		
		//--------廣告起始----------
		interstitial = new InterstitialAd(MapListActivity.this);
		interstitial.setAdUnitId(getString(R.string.ad_unit_id_3));
		// The ad loads only when the stored ad_google_switch equals "1"; the listener shows it as
		// soon as it loads.
		if(Utility.getAPPLayoutData().ad_google_switch.compareTo("1")==0){
			// 載入廣告
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
		
			// 廣告所需要監聽事件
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
		//--------廣告結束----------
	}
	
	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(MapListActivity.this);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		tw.dorlenor.com.a78.AppMakerApplication.activityStack.remove(MapListActivity.this);
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Report this screen view to Analytics
		Tracker mEasyTracker = EasyTracker.getInstance(MapListActivity.this);
		mEasyTracker.set("&cd", "M007");
		// The null check guards the card_num read; without a stored account, no userId is set on
		// the tracker.
		if(LCRMUtility.getUserAccount(MapListActivity.this)!=null){
			mEasyTracker.set("userId", LCRMUtility.getUserAccount(MapListActivity.this).card_num);
		}
		mEasyTracker.set("aid", "78");
		// Sent on every onStart, so returning to this screen from another one reports another
		// view.
		mEasyTracker.send(MapBuilder.createAppView().build());
	}
	
	//--------廣告子程式----------
	public void displayInterstitial() {
		  if (interstitial.isLoaded()) {
		    interstitial.show();
		  }else{
				Toast.makeText(this, R.string.ad_error, Toast.LENGTH_SHORT).show();
			}
		}
	//--------廣告子程式----------
}
