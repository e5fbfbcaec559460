/*
 * Shows a full-screen gallery built from the "image" and "title" string lists passed by the
 * caller, opening at the given index. When the layout's ad switch is "1", an interstitial ad is
 * requested and shown as soon as it loads.
 */
package tw.dorlenor.com.a78;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.view.Type1GalleryView;

public class ImageActivity extends BaseActivity {
	private Type1GalleryView mGalleryView;
	private ArrayList<String> mList;
	private ArrayList<String> mTitle;
	private int index;
	private TextView title;
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry extras, since the bundle is used without a null check.
		mList = bundle.getStringArrayList("image");
		mTitle = bundle.getStringArrayList("title");
		index = bundle.getInt("index", 0);
		mGalleryView = new Type1GalleryView(this, mList, mTitle);

		mGalleryView.setCurrentImage(index);

		setContentView(mGalleryView);
		interstitial = new InterstitialAd(ImageActivity.this);
		interstitial.setAdUnitId(getString(R.string.ad_unit_id_3));
		if (Utility.getAPPLayoutData().ad_google_switch.compareTo("1") == 0) {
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
		// This activity is handed to ConnectionService on every resume, before super.onResume.
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}

	public void displayInterstitial() {
		if (interstitial.isLoaded()){
			interstitial.show();
		} else {
			Toast.makeText(this, R.string.ad_error, Toast.LENGTH_SHORT).show();
		}
	}
}
