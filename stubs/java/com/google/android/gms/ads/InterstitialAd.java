// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.InterstitialAd.
// No ad ever loads: each loadAd call tells the listener, on the main thread, that the load
// failed; isLoaded() stays false and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

	private AdListener mListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onAdFailedToLoad(AdRequest.ERROR_NO_FILL);
				}
			}
		});
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
