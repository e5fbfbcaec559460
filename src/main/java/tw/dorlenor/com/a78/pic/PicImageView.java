package tw.dorlenor.com.a78.pic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The member library's PicImageView, with the fit the map list's rows ask for.
 */
public class PicImageView extends com.bellero.lcrmlibrary.pic.PicImageView {

	public PicImageView(Context context) {
		super(context);
	}

	public PicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageFitXY() {
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
	}
}
