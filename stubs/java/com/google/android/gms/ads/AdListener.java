// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdListener.
// The screens subclass it; every callback does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
