/*
 * Shows one map entry's picture, title and text, taken from the intent extras "path", "title" and
 * "content", over a window background loaded asynchronously from the layout data's inside image.
 * When the ad switch is "1", it loads both an interstitial, shown as soon as it loads, and the
 * banner from the layout. The activity forwards resume, pause and destroy to that banner. The back
 * button finishes with a right-slide animation.
 */
package tw.dorlenor.com.a78;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.pic.ImageLoader;
import tw.dorlenor.com.a78.pic.LoadCallback;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.Utility;

public class MapDetailActivity extends BaseActivity implements View.OnClickListener{
	private InterstitialAd interstitial;
	private Button mBack;
	private TextView mContent;
	private TextView mTitle;
	private PicImageView mImage;
	private AdView mAdView;
	
	private String title;
	private String imgPath;
	private String content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_detail);
		// The background is fetched only when inside is set. The callback replaces the window
		// background only on LOAD_SUCCESS, so a failed load leaves the theme's default.
		if(Utility.getAPPLayoutData().inside!=null){
		ImageLoader.getPicBitmap(MapDetailActivity.this, Utility.getAPPLayoutData().inside, new LoadCallback() {
			
			@Override
			public void result(int type, final String url, final Object object) {
				if(type==LOAD_SUCCESS){
					Drawable mDrawable=new BitmapDrawable(MapDetailActivity.this.getResources(), (Bitmap)object);
					MapDetailActivity.this.getWindow().setBackgroundDrawable(mDrawable);
				}
			}
		});
		}
		mImage=(PicImageView)findViewById(R.id.map_pic);
		mContent=(TextView)findViewById(R.id.map_detail);
		mTitle=(TextView)findViewById(R.id.module_2_title_name);
		mBack=(Button)findViewById(R.id.btn_back);
		mBack.setOnClickListener(this);
		
		// Extras are read without defaults, so a missing extra passes null to the views.
		title=getIntent().getStringExtra("title");
		imgPath=getIntent().getStringExtra("path");
		content=getIntent().getStringExtra("content");
		mImage.setPic(imgPath);
		mTitle.setText(title);
		mContent.setText(content);
		//--------廣告起始----------
		mAdView = new AdView(MapDetailActivity.this);
		// The banner actually used is the one found in the layout by id, which replaces the AdView
		// built just above.
		mAdView = (AdView) findViewById(R.id.adView);
		interstitial = new InterstitialAd(MapDetailActivity.this);
		interstitial.setAdUnitId(getString(R.string.ad_unit_id_3));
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
			// A null banner means the layout lacks adView; a toast is shown instead of loading it.
			if (mAdView != null) {
				mAdView.loadAd(adRequest);
			} else {
				Toast.makeText(getApplicationContext(), "this is null!!!",
						Toast.LENGTH_LONG).show();
			}
		}
		//--------廣告結束----------
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_back:
				this.finish();
				// Setting the transition right after finish gives the exit its right-slide
				// animation.
				MapDetailActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
		}
	}
	
	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(MapDetailActivity.this);
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}
	
	@Override
	protected void onPause() {
		// The banner is paused before super.onPause and resumed after super.onResume; onDestroy
		// destroys it before super.
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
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
