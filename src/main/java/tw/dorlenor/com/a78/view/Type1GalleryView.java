/*
 * Shows a list of image paths in a ViewPager, one PicImageView per page, and keeps the title bar
 * text in step with the current page. The constructor, setCurrentImage and the page-change
 * listener all go through showCaption, which reads mTitles at the same index used for mImages.
 * Tapping a page starts ImageViewTestActivity with that page's path in the "path" extra. The back
 * button finishes the host, so the context passed in must be an Activity.
 */
package tw.dorlenor.com.a78.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tw.dorlenor.com.a78.ImageViewTestActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.pic.PicImageView;

/**
 * The album's pictures, one a page, swiped; the caption of the page shown is in the title bar. A
 * picture opens it zoomable (ImageViewTestActivity).
 */
public class Type1GalleryView extends RelativeLayout implements View.OnClickListener {

	private Context _context;
	/**
	 * Page sources; must not be null, because getCount reads its size to get the page count.
	 */
	private ArrayList<String> mImages;
	/**
	 * Captions matched to mImages by index; may be null or shorter, and then the title simply
	 * keeps the text it already had.
	 */
	private ArrayList<String> mTitles;

	private TextView mTitle;
	private Button mBack;
	private ViewPager mPager;

	public Type1GalleryView(Context context, ArrayList<String> images, ArrayList<String> titles) {
		super(context);
		_context = context;
		mImages = images;
		mTitles = titles;
		LayoutInflater.from(context).inflate(R.layout.view_type1_gallery, this, true);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mPager = (ViewPager) findViewById(R.id.gallery_pager);
		mBack.setOnClickListener(this);
		mPager.setAdapter(new GalleryAdapter());
		// setCurrentImage also calls showCaption directly, so the caption is right whether or not
		// a jump fires this listener.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showCaption(position);
			}
		});
		// onPageSelected is not called for the page shown first, so the caption for page 0 is set
		// here.
		showCaption(0);
	}

	/**
	 * Jumps without animation; for example, index 3 shows the fourth image and mTitles.get(3).
	 */
	public void setCurrentImage(int index) {
		mPager.setCurrentItem(index, false);
		showCaption(index);
	}

	private void showCaption(int position) {
		// Only the upper bound is checked; positions come from the pager and start at 0.
		if (mTitles != null && position < mTitles.size())
			mTitle.setText(mTitles.get(position));
	}

	class GalleryAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the PicImageView itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// final so the click listener below can capture it; each page opens its own image.
			final String path = mImages.get(position);
			PicImageView picture = new PicImageView(_context);
			picture.setPic(path);
			picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(_context, ImageViewTestActivity.class);
					intent.putExtra("path", path);
					_context.startActivity(intent);
				}
			});
			// The page is added to the container before it is returned; destroyItem later removes
			// this same view.
			container.addView(picture, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return picture;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the view returned by instantiateItem, so the cast holds.
			container.removeView((View) object);
		}
	}

	@Override
	public void onClick(View view) {
		// Only the back button uses this listener; the Activity closes with a slide to the right.
		if (view.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
}
