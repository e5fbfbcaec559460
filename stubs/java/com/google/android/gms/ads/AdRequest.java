// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdRequest.
// It carries nothing: no ad is ever requested.
package com.google.android.gms.ads;

public final class AdRequest {

	/** The error code the stand-ins report: the request got no ad. */
	static final int ERROR_NO_FILL = 3;

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
