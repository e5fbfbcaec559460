/*
 * Builds the gallery and its zoom screen from hand-made intents under Robolectric and checks what
 * they show and what they start. The first test gives ImageActivity parallel "image" and "title"
 * lists plus a start "index". It checks that pager position and caption change together, then
 * builds ImageViewTestActivity from the intent the gallery started. The second test starts the
 * zoom screen with no "path" extra and reads the latest toast.
 */
package tw.dorlenor.com.a78.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import tw.dorlenor.com.a78.AppTestCase;
import tw.dorlenor.com.a78.ImageActivity;
import tw.dorlenor.com.a78.ImageViewTestActivity;
import tw.dorlenor.com.a78.R;

public class GalleryTest extends AppTestCase {

	/** The gallery opens at the picture tapped in the album; a swipe shows the next caption; a tap opens it zoomable. */
	@Test
	public void galleryShowsThePictureAndOpensItZoomable() {
		// The URLs are rooted at the stub server's base. The list is kept so the zoom screen's
		// path can be checked against it below.
		ArrayList<String> images = new ArrayList<String>(Arrays.asList(stub.base() + "/files/album_1.png", stub.base() + "/files/album_2.png"));
		ArrayList<String> titles = new ArrayList<String>(Arrays.asList("門市外觀", "店內一隅"));
		// Index 1 picks the second picture, so the pager must open on item 1 rather than its
		// default 0, with the second title as caption.
		Intent intent = new Intent().putStringArrayListExtra("image", images).putStringArrayListExtra("title", titles).putExtra("index", 1);
		ImageActivity gallery = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();

		TextView caption = (TextView) gallery.findViewById(R.id.module_2_title_name);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery_pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("店內一隅", caption.getText().toString());
		// Moving back to item 0 must change the caption too, which shows the caption follows
		// paging and not only the start index.
		pager.setCurrentItem(0);
		assertEquals("門市外觀", caption.getText().toString());

		((ViewGroup) pager).getChildAt(0).performClick();
		Intent zoom = shadowOf(gallery).getNextStartedActivity();
		assertEquals(ImageViewTestActivity.class.getName(), zoom.getComponent().getClassName());
		String path = zoom.getStringExtra("path");
		// Either image path passes: the tap goes to the pager's first child view without tying
		// that view to a position.
		assertEquals(true, images.contains(path));

		ImageViewTestActivity viewer = Robolectric.buildActivity(ImageViewTestActivity.class, zoom).setup().get();
		ImageViewTouch image = (ImageViewTouch) viewer.findViewById(R.id.image);
		assertEquals(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN, image.getDisplayType());
	}

	/** Without a path the zoom screen says so. */
	@Test
	public void zoomWithoutAPathSaysSo() {
		// Only an unrelated extra is given, so the screen's getStringExtra("path") returns null.
		Intent intent = new Intent().putExtra("other", "");
		Robolectric.buildActivity(ImageViewTestActivity.class, intent).setup();
		assertEquals("Failed to load the image", ShadowToast.getTextOfLatestToast());
	}
}
