/*
 * Compound view that inflates view_pic_image into itself and loads a URL into its ImageView with
 * Picasso. The progress bar shows only while a load is pending.
 */
package com.bellero.lcrmlibrary.pic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bellero.lcrmlibrary.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * A picture from a URL: shows a progress bar until the picture has loaded into pic_imageView.
 */
public class PicImageView extends RelativeLayout {

	protected ImageView mImageView;
	protected ProgressBar mProgressBar;

	public PicImageView(Context context) {
		super(context);
		init(context);
	}

	public PicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// attachToRoot true makes this view the parent, so the findViewById calls below find the
		// inflated children.
		LayoutInflater.from(context).inflate(R.layout.view_pic_image, this, true);
		mImageView = (ImageView) findViewById(R.id.pic_imageView);
		mProgressBar = (ProgressBar) findViewById(R.id.pic_progressBar);
	}

	public void setPic(String url) {
		// A null or empty URL hides the spinner and leaves the current picture unchanged.
		if (url == null || url.length() == 0) {
			mProgressBar.setVisibility(View.GONE);
			return;
		}
		mProgressBar.setVisibility(View.VISIBLE);
		// Both callbacks hide the bar, so a failed load does not spin forever.
		Picasso.with(getContext()).load(url).into(mImageView, new Callback() {
			public void onSuccess() {
				mProgressBar.setVisibility(View.GONE);
			}

			public void onError() {
				mProgressBar.setVisibility(View.GONE);
			}
		});
	}
}
