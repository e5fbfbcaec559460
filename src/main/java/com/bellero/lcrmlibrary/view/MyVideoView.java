package com.bellero.lcrmlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A background video that fills its whole parent (no letterbox).
 */
public class MyVideoView extends VideoView {

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
