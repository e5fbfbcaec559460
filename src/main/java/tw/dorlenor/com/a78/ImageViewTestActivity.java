/*
 * Shows one image in a pinch-zoom view, loaded with Picasso from the "path" extra of the launching
 * intent, or shows a toast when that extra is absent. When the app layout data's ad switch is "1",
 * an interstitial ad is requested and shown from the listener as soon as it finishes loading.
 */
package tw.dorlenor.com.a78;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.tool.Utility;

public class ImageViewTestActivity extends BaseActivity {
	ImageViewTouch mImage;
	Button mButton;
	private InterstitialAd interstitial;
	String mImagePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mImagePath = getIntent().getExtras().getString("path");
		
		// requestWindowFeature has to come before setContentView, because Android throws once
		// content has been added to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_main);
		mImage = (ImageViewTouch) findViewById(R.id.image);
		
		if(mImagePath != null){
			{
				mImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
				Picasso.with(this).load(mImagePath).into(mImage);
				System.out.println("@@@@2");
			}
		} else {
			Toast.makeText(this, "Failed to load the image", Toast.LENGTH_LONG).show();
		}
		
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.ad_unit_id_3));

		// Only the exact string "1" turns ads on. Any other value leaves the interstitial created
		// but never loaded, so displayInterstitial is never reached.
		if(Utility.getAPPLayoutData().ad_google_switch.compareTo("1")==0)
		{
			// Create ad request.
			AdRequest adRequest = new AdRequest.Builder().build();
	
			// Begin loading your interstitial.
			interstitial.loadAd(adRequest);
	
			interstitial.setAdListener(new AdListener() {
	
				@Override
				public void onAdLoaded() {
					// Showing from onAdLoaded puts the ad over the image the moment loading
					// completes.
					displayInterstitial();
	            }
	
				@Override
			    public void onAdClosed() {
			    }
				
	        });
		}
		
	}
	
	public void selectRandomImage() {
	}
	
	@Override
    protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
        super.onResume();

    }
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();

	}
	
	public void displayInterstitial() {
		// The ad_error toast covers a call made while no ad is loaded.
		if (interstitial.isLoaded()) {
			interstitial.show();
		} else {
			Toast.makeText(this,R.string.ad_error, Toast.LENGTH_SHORT).show();
		}
	}
}
