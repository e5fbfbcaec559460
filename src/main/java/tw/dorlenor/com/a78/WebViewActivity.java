/*
 * Shows the page named by the "url" extra in a WebView built in code, with an optional "title"
 * extra. Back, forward and refresh buttons drive the WebView, and the back and forward buttons are
 * shown or hidden after each finished page load. Full-screen video from a page is placed in an
 * overlay layout that hides the page and title bar until it is closed. The system back button
 * leaves video first. For YouTube URLs it then walks back using a count of finished loads, and for
 * other URLs it uses the WebView's own history. When the layout data's ad switch is "1", a banner
 * loads and an interstitial is shown as soon as it has loaded.
 */
package tw.dorlenor.com.a78;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import tw.dorlenor.com.a78.tool.Utility;

@SuppressLint("SetJavaScriptEnabled") 
public class WebViewActivity extends BaseActivity {
	private WebView mWeb;
	private TextView mTitle;
	private Button mBack, mPre, mNext,mRefresh;
	private RelativeLayout mControlBar;
	/**
	 * Both live in mWebViewLayout; the video layout is added after the WebView so it draws on top.
	 */
	private FrameLayout mVedioLayout, mWebViewLayout;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	
	private WebChromeClient mWebChromeClient;
	private Handler mHistoryHandler;

	private AdView mAdView;
	private final String ua = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
	/**
	 * Counts finished page loads; YouTube pages start at -1 so the first load brings it to 0.
	 */
	private int webPageCount = 0;

	private boolean isYoutube = false;
	private boolean isPlayMode = false;
	private InterstitialAd interstitial;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_webview);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mPre = (Button) findViewById(R.id.btn_web_back);
		mNext = (Button) findViewById(R.id.btn_web_next);
		mRefresh=(Button)findViewById(R.id.btn_web_refresh);
		mControlBar = (RelativeLayout) findViewById(R.id.title_layout);
		mWebViewLayout = (FrameLayout) findViewById(R.id.webview_layout);
		mVedioLayout = new FrameLayout(this);
		mWeb = new WebView(this);
		mWebViewLayout.addView(mWeb);
		// Order matters: adding the overlay second keeps full-screen video above the page.
		mWebViewLayout.addView(mVedioLayout);
		

		if (getIntent().getStringExtra("title") != null) {
			mTitle.setText(getIntent().getStringExtra("title"));
		}
		// the first finished YouTube page is not counted
		if(getIntent().getStringExtra("url").toLowerCase().contains("youtube")){
			isYoutube=true;
			webPageCount--;	
		}
		mWeb.loadUrl(getIntent().getStringExtra("url"));

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}
		});
		
		// The callback is kept so that closing the video can tell the WebView the custom view is
		// gone.
		mWebChromeClient = new WebChromeClient() {
			@Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                mVedioLayout.addView(view);
                mWeb.setVisibility(View.INVISIBLE);
                mControlBar.setVisibility(View.INVISIBLE);
                isPlayMode = true;
                mCustomView = view;
                mCustomViewCallback = callback;
            }

            @Override
            public void onHideCustomView() {
                // The null check makes repeated hide calls, such as the one from onBackPressed, do
                // nothing once the view is gone.
                if (mCustomView != null) {
                    mCustomView.setVisibility(View.GONE);
                    mVedioLayout.removeView(mCustomView);
                    mCustomView = null;
                    mWeb.setVisibility(View.VISIBLE);
                    mControlBar.setVisibility(View.VISIBLE);
                    isPlayMode = false;
                    if (mCustomViewCallback != null) {
                        // The field is cleared before the callback runs, so the WebView is
                        // notified only once per shown view.
                        WebChromeClient.CustomViewCallback cb = mCustomViewCallback;
                        mCustomViewCallback = null;
                        cb.onCustomViewHidden();
                    }
                }
            }
		};
		
		mWeb.setWebViewClient(new WebViewClient() {
			
			boolean isError = false;
			@Override
            public void onPageFinished(WebView view, String url) {             
				// Runs for every finished load, including reloads and back or forward moves, which
				// onBackPressed relies on.
				webPageCount++;
            	if (view.canGoBack()) 
                	mPre.setVisibility(View.VISIBLE);
				else
					mPre.setVisibility(View.GONE);
            	if(view.canGoForward())
            		mNext.setVisibility(View.VISIBLE);
            	else
            		mNext.setVisibility(View.GONE);
            }

			@Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				isError = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
		});
		mWeb.setWebChromeClient(mWebChromeClient);
		
		mPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWeb.goBack();				
			}
		});

		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWeb.goForward();
			}
		});
		
		mRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWeb.reload();
			}
		});
		
		// Wide viewport with overview mode makes pages fit the screen width at first; JavaScript
		// is needed for the video pages.
		WebSettings websettings = mWeb.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setLoadWithOverviewMode(true);
		websettings.setUseWideViewPort(true);
		websettings.setBuiltInZoomControls(true);
		
		mAdView = new AdView(this);	
		mAdView = (AdView) this.findViewById(R.id.adView);
		
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.ad_unit_id_3));	
		// Any switch value other than "1" skips both the interstitial and the banner.
		if (Utility.getAPPLayoutData().ad_google_switch.compareTo("1")==0) {
		// Now create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
		// Showing on load puts the interstitial over the page as soon as it arrives.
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
			} else {
				Toast.makeText(getApplicationContext(), "this is null!!!", Toast.LENGTH_LONG).show(); 
			     }
		}
	}
	
	@Override
	public void onBackPressed() {
		// An invisible WebView means a video is full screen, so back closes the video instead of
		// navigating.
		if (mWeb.getVisibility() == View.INVISIBLE) {
			if (mVedioLayout.getChildCount() > 0) {
                mVedioLayout.removeAllViews();
            }
            mWebChromeClient.onHideCustomView();
		} else if(isYoutube && webPageCount>1){
			// going back finishes another page load, which is counted again
			webPageCount--;
			// Example: after three finished loads the count is 2; back drops it to 0, and the
			// reload from goBack raises it to 1. On the next back the count fails the > 1 test,
			// and isYoutube blocks the history branch, so the activity finishes.
			webPageCount--;
			mWeb.goBack();
		} else if (mWeb.canGoBack() && !isYoutube) {
            mWeb.goBack();
        } else {
        	finish();
        	overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        }
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (mWeb != null)
			mWeb.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWeb != null)
			mWeb.onPause();
		if (mHistoryHandler != null)
			mHistoryHandler.removeMessages(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is detached and stopped before destroy so no layout or load still refers to
		// it.
		mWebViewLayout.removeAllViews();
		if (mWeb != null) {
			mWeb.stopLoading();
			mWeb.destroy();
		}
		if (mAdView != null) {
			mAdView.destroy();
		}
	}
	
	public void displayInterstitial() {
		// Only reached from onAdLoaded; if the ad is not ready a short error toast appears
		// instead.
		if (interstitial.isLoaded()) {
		      interstitial.show();
		}else{

			Toast.makeText(this,R.string.ad_error, Toast.LENGTH_SHORT).show();
		}
	}

}
