// Stand-in for the Google Mobile Ads SDK banner view com.google.android.gms.ads.AdView.
// An empty View that layouts can hold. No ad ever loads: each loadAd call tells the listener,
// on the main thread, that the load failed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdListener mListener;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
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
}
